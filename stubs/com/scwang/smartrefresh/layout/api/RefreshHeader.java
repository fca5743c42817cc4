// Stand-in for the refresh layout's header interface: the layout hands each header its kernel.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
    void onInitialized(RefreshKernel kernel, int height, int extraHeight);
}
