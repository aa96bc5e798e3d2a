// Stand-in for SmartRefreshLayout 1.x (not served here), built on the support SwipeRefreshLayout.
// It wraps exactly one child (a RecyclerView, or any view such as a NestedScrollView when only
// refresh is used).
// - Refresh: pulling down (SwipeRefreshLayout's gesture) or autoRefresh() shows the spinner and
//   calls onRefresh(this); finishRefresh hides it.
// - Load more (only with setOnRefreshLoadMoreListener, whose screens wrap a RecyclerView):
//   onLoadMore(this) is called when the RecyclerView holds at least one item, is laid out, and
//   cannot scroll further down (its end is on screen, or its content does not fill it), while no
//   refresh or load-more is running and setNoMoreData(true) has not been called. finishLoadMore
//   ends a load-more.
// The header and footer objects are empty; load-more shows no spinner.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

    // Named in full: inside this class the plain name means the inherited SwipeRefreshLayout.OnRefreshListener.
    private com.scwang.smartrefresh.layout.listener.OnRefreshListener refreshListener;
    private OnRefreshLoadMoreListener loadMoreListener;
    private boolean noMoreData;
    private boolean loadingMore;
    private RecyclerView list;

    private final Runnable checkLoadMore = new Runnable() {
        @Override
        public void run() {
            if (loadMoreListener != null && !noMoreData && !loadingMore && !isRefreshing() && atEnd()) {
                loadingMore = true;
                loadMoreListener.onLoadMore(SmartRefreshLayout.this);
            }
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            scheduleCheck();
        }
    };

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                dispatchRefresh();
            }
        });
    }

    @Override
    public void setEnableOverScrollDrag(boolean enabled) {
        // Nothing to do: the content never over-scrolls here.
    }

    @Override
    public void setRefreshHeader(MaterialHeader header) {
        // Nothing to do: the inherited spinner is the header.
    }

    @Override
    public void setRefreshFooter(ClassicsFooter footer) {
        // Nothing to do: load-more shows no footer.
    }

    @Override
    public void setOnRefreshListener(com.scwang.smartrefresh.layout.listener.OnRefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        refreshListener = listener;
        loadMoreListener = listener;
    }

    @Override
    public void finishRefresh(boolean success) {
        setRefreshing(false);
        scheduleCheck();
    }

    @Override
    public void finishLoadMore(boolean success) {
        loadingMore = false;
        scheduleCheck();
    }

    @Override
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    @Override
    public void autoRefresh() {
        if (isRefreshing()) {
            return;
        }
        setRefreshing(true);
        dispatchRefresh();
    }

    private void dispatchRefresh() {
        refreshListener.onRefresh(this);
    }

    /** Finds the wrapped child when it is a RecyclerView (the other child is the inherited spinner view). */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                list = (RecyclerView) child;
                list.addOnScrollListener(scrollListener);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        scheduleCheck();
    }

    private void scheduleCheck() {
        removeCallbacks(checkLoadMore);
        post(checkLoadMore);
    }

    private boolean atEnd() {
        return list.getAdapter().getItemCount() > 0 && list.getHeight() > 0 && !list.canScrollVertically(1);
    }
}
