// Stand-in for SmartRefreshLayout: a FrameLayout showing its content child that asks its listener
// for more once the content is scrolled to its end. No caller listens for pull-to-refresh, so no
// pull gesture is carried: the header from the default creator is kept, hidden.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreator headerCreator;

    private final RefreshKernel kernel = (header, extraHeight) -> {
        View view = (View) header;
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), extraHeight);
    };
    private RefreshHeader header;
    private OnLoadMoreListener loadMoreListener;
    private ScrollBoundaryDecider scrollBoundaryDecider;
    private boolean loadMoreEnabled = true;
    private boolean noMoreData;
    private boolean loading;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (headerCreator != null) {
            header = headerCreator.createRefreshHeader(context, this);
            View view = (View) header;
            view.setVisibility(GONE);
            addView(view);
            // Hidden, the header takes no height.
            header.onInitialized(kernel, 0, 0);
        }
    }

    public static void setDefaultRefreshHeaderCreator(DefaultRefreshHeaderCreator creator) {
        headerCreator = creator;
    }

    @Override
    public void onViewAdded(View content) {
        super.onViewAdded(content);
        if (content == header) {
            return;
        }
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    checkLoadMore(recyclerView);
                }
            });
        } else {
            content.setOnScrollChangeListener((view, x, y, oldX, oldY) -> checkLoadMore(view));
        }
    }

    private void checkLoadMore(View content) {
        if (!loadMoreEnabled || noMoreData || loading || loadMoreListener == null
                || content.canScrollVertically(1)
                || (scrollBoundaryDecider != null && !scrollBoundaryDecider.canLoadMore(content))) {
            return;
        }
        loading = true;
        // Posted, so the listener may change the list outside the list's own scroll or layout pass.
        post(() -> loadMoreListener.onLoadMore(this));
    }

    /** Pull-to-refresh switch; only ever turned off, which is this layout's state already. */
    public void setEnableRefresh(boolean enabled) {
    }

    /** Load-more switch. */
    public void setEnableLoadMore(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        scrollBoundaryDecider = decider;
    }

    /** Finishes loading more. */
    public void finishLoadMore() {
        loading = false;
    }

    /** Finishes loading more, with no more data: load-more stays off until setNoMoreData(false). */
    public void finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
    }

    public RefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }
}
