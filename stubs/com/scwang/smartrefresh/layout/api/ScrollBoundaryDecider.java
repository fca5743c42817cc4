// Stand-in for the refresh layout's scroll-boundary decider: says when the content is at an edge.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface ScrollBoundaryDecider {
    /** True when the content is at its top, so a pull down may refresh. */
    boolean canRefresh(View content);

    /** True when the content is at its end, so more may be loaded. */
    boolean canLoadMore(View content);
}
