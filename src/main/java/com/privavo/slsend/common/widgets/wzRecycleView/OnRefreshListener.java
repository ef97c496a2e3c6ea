/*
 * The callback SwipeToLoadLayout calls when a refresh starts, either by a pull or by
 * setRefreshing(true).
 */
package com.privavo.slsend.common.widgets.wzRecycleView;

public interface OnRefreshListener {
    void onRefresh();
}
