/*
 * Keeps a list of items for a RecyclerView and leaves layout choice, holder creation and typed
 * binding to subclasses. onCreateViewHolder inflates the subclass layout and wraps it with
 * setItemHolder. onBindViewHolder casts to BaseHolder, stores the position so item clicks can
 * report it, then calls the subclass bind. setDataList replaces the list and addDataList appends
 * to it, and both redraw the whole view.
 */
package com.privavo.slsend.common.base.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T> extends BaseRecyclerAdapter {
    private List<T> dataList = new ArrayList<>();

    public BaseAdapter() {
        super();
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> list) {
        // The given list is stored as is, so later changes the caller makes to it show up here;
        // null makes getItemCount report zero.
        this.dataList = list;
        notifyDataSetChanged(); // 当一个数据发生改变的时候
    }

    public void addDataList(List<T> list) {
        // Null or empty input returns before notifyDataSetChanged, so nothing is redrawn.
        if (list == null) return;
        if (list.isEmpty()) return;
        dataList.addAll(list);
        notifyDataSetChanged(); // 数据改变了
    }

    // Item的准备，子类实现,返回R.layout.view_xx
    // -----------------------------------------
    public abstract int setItemLayout();

    // Item的创建(onCreateViewHolder)，子类实现
    // ------------------------------------------
    public abstract BaseHolder setItemHolder(View view);

    // Item的绑定，设置监听(onBindViewHolder)，子类实现
    // ------------------------------------------------
    public abstract void onBindViewHolder(BaseHolder holder, int position);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(setItemLayout(), parent, false); // 自己的布局，从那里来放到那里去
        return setItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders come from setItemHolder, so the cast holds; setPosition runs before the subclass
        // bind so that a click reports this row.
        BaseHolder baseHolder = (BaseHolder) holder;// 带点击事件的，完全点击Item事件
        baseHolder.setPosition(position);
        onBindViewHolder(baseHolder, position);
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

}
