/*
 * Refresh layout whose class load registers MdRefreshHeader as the default header creator on
 * SmartRefreshLayout. Its constructors only pass through to the base class.
 */
package com.lanvaria.musicdownloader.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

public class MdRefreshLayout extends SmartRefreshLayout {

    static {

        // The creator is set on the base class, so it applies to every SmartRefreshLayout built
        // once this class has loaded, not only to this subclass.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, refreshLayout) -> {
            return createRefreshHeader(context, refreshLayout);
        });
    }

    /**
     * refreshLayout is ignored, and each call builds a new header from the given context.
     */
    private static RefreshHeader createRefreshHeader(Context context, RefreshLayout refreshLayout) {

        return new MdRefreshHeader<>(context);
    }


    public MdRefreshLayout(Context context) {
        super(context);
    }

    public MdRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MdRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
