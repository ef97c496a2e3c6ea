/*
 * The callback SwipeToLoadLayout calls when setLoadingMore(true) starts a load.
 */
package com.privavo.slsend.common.widgets.wzRecycleView;

public interface OnLoadMoreListener {
    void onLoadMore();
}
