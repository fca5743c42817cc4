/*
 * Lets a MdRefreshLayout decide pull-to-refresh and load-more from the RecyclerView's own scroll
 * position rather than from the content view it is handed. Refresh is allowed only at the very top
 * of the list, and load-more only when the bottom edge is visible and the content is at least as
 * tall as the view.
 */
package com.lanvaria.musicdownloader.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.lanvaria.musicdownloader.ui.widget.refresh.MdRefreshLayout;

public class RefreshUtils {

    public static void bindRecyclerView(MdRefreshLayout refreshLayout, RecyclerView recyclerView) {
        // With no layout nothing is bound; a null recyclerView is still accepted and makes both
        // checks return false.
        if (refreshLayout == null) {
            return;
        }

        refreshLayout.setScrollBoundaryDecider(new ScrollBoundaryDecider() {
            // 列表滚动到顶部时返回 true
            @Override
            public boolean canRefresh(View content) {
                if (recyclerView == null) {
                    return false;
                }
                return recyclerView.computeVerticalScrollOffset() == 0;
            }

            // 列表滚动到底部时返回 true
            @Override
            public boolean canLoadMore(View content) {
                if (recyclerView == null) {
                    return false;
                }
                int contentMeasuredHeight = recyclerView.computeVerticalScrollRange();
                int offset = recyclerView.computeVerticalScrollOffset();
                int extent = recyclerView.computeVerticalScrollExtent();
                // Content shorter than the view cannot scroll, so load-more is refused: a view
                // height of 1000 with a scroll range of 600 gives false.
                if (recyclerView.getHeight() > contentMeasuredHeight) {
                    return false;
                } else {
                    // The bottom is reached when offset plus visible extent covers the range:
                    // range 3000, offset 2000 and extent 1000 give true, while offset 1999 gives
                    // false.
                    return contentMeasuredHeight <= offset + extent;
                }
            }
        });
    }
}
