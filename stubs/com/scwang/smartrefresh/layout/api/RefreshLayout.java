// Stand-in for the refresh layout interface, as header creators and load-more listeners receive it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
