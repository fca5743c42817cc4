/*
 * Supplies the pull-down header view for the refresh layout. All constructors chain to the
 * three-argument one, which sets the translate spinner style and inflates the header layout into
 * this view. The refresh library later calls onInitialized, where the header keeps the kernel and
 * extra height and asks the kernel to draw its background.
 */
package com.lanvaria.musicdownloader.ui.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.InternalAbstract;
import com.lanvaria.musicdownloader.R;

public class MdRefreshHeader<T extends MdRefreshHeader> extends InternalAbstract implements RefreshHeader {
    private Context context;
    /**
     * Both protected fields are set only in onInitialized, so subclasses see 0 and null until the
     * layout has initialized the header.
     */
    protected int extraHeight;
    protected RefreshKernel kernel;

    public MdRefreshHeader(Context context) {
        this(context, null);
    }

    public MdRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MdRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.initView();
    }

    private void initView() {
        this.mSpinnerStyle = SpinnerStyle.Translate;
        // Passing this as the root attaches the inflated views directly as children of the header.
        LayoutInflater.from(this.context).inflate(R.layout.pull_down_header, this);
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extraHeight) {
        // The kernel must be stored before the draw request on the next step, because that call
        // goes through the field.
        this.kernel = kernel;
        this.extraHeight = extraHeight;
        this.kernel.requestDrawBackgroundFor(this, this.extraHeight);
    }
}
