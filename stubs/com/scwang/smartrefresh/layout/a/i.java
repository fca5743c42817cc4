// Stand-in for the refresh layout's kernel: what a header may ask of the layout holding it.
package com.scwang.smartrefresh.layout.a;

public interface i {
    /** Gives the header extraHeight pixels of room below its own content. */
    void a(g header, int extraHeight);
}
