// Stand-in for the refresh layout's kernel: what a header may ask of the layout holding it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    /**
     * In the library, asks for a background colour drawn behind the header; this stand-in draws
     * none and gives the header extraHeight pixels of room below its own content.
     */
    void requestDrawBackgroundFor(RefreshHeader header, int extraHeight);
}
