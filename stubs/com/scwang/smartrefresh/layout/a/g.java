// Stand-in for the refresh layout's header interface: the layout hands each header its kernel.
package com.scwang.smartrefresh.layout.a;

public interface g {
    void a(i kernel, int height, int extraHeight);
}
