/*
 * Turns a click on root_layout into a callback that carries the item's position. On every bind the
 * adapter calls setPosition, which stores the position, asks the subclass for the listener and
 * attaches this holder to the root as its click listener. onClick and onLongClick then forward the
 * stored position.
 */
package com.privavo.slsend.common.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public int position;

    public BaseHolder(View view) {
        super(view);
    }

    private BaseRecyclerAdapter.OnRecyclerViewListener onRecyclerViewListener;

    public ViewGroup root_layout;// 所有Item点击事件

    // 处理监听器
    public void setPosition(int position) {
        this.position = position;
        // The listener is fetched again on every bind, which replaces any listener given earlier
        // through setOnRecyclerViewListener.
        this.onRecyclerViewListener = getOnRecyclerViewListener(); // 处理自己的监听器
        if (root_layout != null) root_layout.setOnClickListener(this); // 设置整个Item的点击事件
    }

    public abstract BaseRecyclerAdapter.OnRecyclerViewListener getOnRecyclerViewListener();// 初始化好的，点击事件代理

    public void onClick(View view) {
        if (onRecyclerViewListener != null) onRecyclerViewListener.onItemClick(position);
    }

    @Override
    public boolean onLongClick(View view) {
        // Without a listener the long click is reported as not consumed.
        if (onRecyclerViewListener != null) return onRecyclerViewListener.onItemLongClick(position);
        return false;
    }

    public void setOnRecyclerViewListener(BaseRecyclerAdapter.OnRecyclerViewListener listener) {
        this.onRecyclerViewListener = listener;
        if (root_layout != null) {
            root_layout.setOnClickListener(this);
        }
    }
}
