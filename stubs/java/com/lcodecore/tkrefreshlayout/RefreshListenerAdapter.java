// Stands in for tkrefreshlayout's RefreshListenerAdapter: the load-more callback.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
