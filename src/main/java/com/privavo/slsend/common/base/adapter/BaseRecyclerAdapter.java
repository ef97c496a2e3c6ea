/*
 * Holds a public item click and long-click listener that subclasses and their holders can read. It
 * declares count, create and bind again as abstract, so each subclass must supply them.
 */
package com.privavo.slsend.common.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {

    // 定义回调
    public OnRecyclerViewListener onRecyclerViewListener;

    // 定义接口
    public interface OnRecyclerViewListener {
        void onItemClick(int position);
        /**
         * The return value tells whether the long click was consumed, and BaseHolder returns it as
         * its own onLongClick result.
         */
        boolean onItemLongClick(int position);
    }

    // 设置监听器
    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
    }

    // 返回数据条数
    @Override
    public abstract int getItemCount();

    // 创建viewholder 填充item界面
    @Override
    public abstract RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

    // 关联数据 设置数据
    @Override
    public abstract void onBindViewHolder(RecyclerView.ViewHolder holder, int position);

}
