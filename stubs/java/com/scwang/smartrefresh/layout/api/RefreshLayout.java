// Stand-in for SmartRefreshLayout's RefreshLayout interface (not served here): the calls the app
// makes on a refresh layout. The one implementation is layout.SmartRefreshLayout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    void setEnableOverScrollDrag(boolean enabled);

    void setRefreshHeader(MaterialHeader header);

    void setRefreshFooter(ClassicsFooter footer);

    void setOnRefreshListener(OnRefreshListener listener);

    /** Sets the listener for both refresh and load-more. */
    void setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);

    void finishRefresh(boolean success);

    void finishLoadMore(boolean success);

    void setNoMoreData(boolean noMoreData);

    /** Shows the refresh spinner and calls onRefresh, unless a refresh is already running. */
    void autoRefresh();
}
