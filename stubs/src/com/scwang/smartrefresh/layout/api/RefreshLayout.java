// Stand-in for SmartRefreshLayout 1.0.5 (com.scwang.smartrefresh.layout.api.RefreshLayout): the
// refresh-layout calls the app makes.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {

    void setOnRefreshListener(OnRefreshListener listener);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void setEnableRefresh(boolean enabled);

    void setEnableLoadMore(boolean enabled);

    void setEnableAutoLoadMore(boolean enabled);

    /** Starts a refresh as if the user had pulled down: the refresh listener runs. */
    void autoRefresh();

    void finishRefresh(int delayed);

    void finishLoadMore(int delayed);

    /** The older spelling of finishLoadMore, still called by some screens. */
    void finishLoadmore(int delayed);
}
