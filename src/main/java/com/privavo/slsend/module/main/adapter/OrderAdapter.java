/*
 * Binds pending orders to rows of R.layout.finish_item_layout and routes row actions back to the
 * static Main.instance. Each bind fills the address, name and order time, toggles the quick-send
 * badge for type "0", and tags the row with its position. A row tap forwards that position to the
 * registered OnItemClickListener. The phone area calls Main.instance.phone, and the no-send button
 * calls Main.instance.delete with the order, its position and its pay type. removeItem lets the
 * caller drop a row by its position.
 */
package com.privavo.slsend.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.privavo.slsend.R;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.bean.OrderListBean;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.SimpleAdapterViewHolder> implements View.OnClickListener{
    private List<OrderListBean> list;
    private Context context;
    private DisplayImageOptions options;


    public OrderAdapter(List<OrderListBean> list,Context context) {
        this.list = list;
        this.context=context;
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new SimpleBitmapDisplayer())
                .build();
    }

    public void setData(List<OrderListBean> list){
        this.list=list;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list object, which is the one the caller passed to the constructor
     * or to setData.
     */
    public void addData(List<OrderListBean> list){
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        // The cast relies on onBindViewHolder having tagged this view with its Integer position.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view,(int)view.getTag());
        }
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }


    public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout root_layout;

        public TextView tv_description;
        public TextView tv_from_readnum;

        public TextView iv_phone;
        public LinearLayout ll_phone;
        public TextView tv_no_send;
        public TextView tv_quick_send;


        public SimpleAdapterViewHolder(View view, boolean isItem) {
            super(view);
            if (isItem) {
                root_layout = view.findViewById(R.id.root_layout);

                tv_description = view.findViewById(R.id.tv_description);
                tv_from_readnum = view.findViewById(R.id.tv_from_readnum);

                iv_phone= view.findViewById(R.id.iv_phone);
                ll_phone = view.findViewById(R.id.ll_phone);
                tv_no_send = view.findViewById(R.id.tv_no_send);
                tv_quick_send = view.findViewById(R.id.tv_quick_send);
            }

        }
    }


    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.finish_item_layout, parent, false);
       SimpleAdapterViewHolder holder = new SimpleAdapterViewHolder(view_item, true);
        // The adapter itself is the click listener for every row. The tapped row is identified
        // only by its tag.
        view_item.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(SimpleAdapterViewHolder holder, int position) {

        OrderListBean listBean=getItem(position);
        // Both branches set visibility because holders are recycled. INVISIBLE keeps the badge's
        // space in the layout.
        if (listBean.getType().equals("0"))
        {
            holder.tv_quick_send.setVisibility(View.VISIBLE);
        }else {
            holder.tv_quick_send.setVisibility(View.INVISIBLE);
        }
        holder.tv_description.setText(listBean.getAddress());
        holder.tv_from_readnum.setText("下单时间 "+listBean.getCreateTime());
        holder.iv_phone.setText(listBean.getName());
        // Fresh listeners are created on every bind, each holding this row's bean and position, so
        // a tap reports the order shown at the last bind.
        holder.ll_phone.setOnClickListener(new PhoneListen(listBean, position));
        holder.tv_no_send.setOnClickListener(new DelListener(listBean, position));
        holder.itemView.setTag(position);


    }

    private class PhoneListen implements View.OnClickListener {
        private OrderListBean bean;
        private int delposition;

        public PhoneListen(OrderListBean bean, int delposition) {
            this.bean = bean;
            this.delposition = delposition;
        }

        @Override
        public void onClick(View v) {

            Main.instance.phone(bean, delposition);
        }
    }
    private class DelListener implements View.OnClickListener {
        private OrderListBean bean;
        private int delposition;

        public DelListener(OrderListBean bean, int delposition) {
            this.bean = bean;
            this.delposition = delposition;
        }

        @Override
        public void onClick(View v) {

            Main.instance.delete(bean, delposition,bean.getPayType());
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public OrderListBean getItem(int position){
        // A position at or past the end gives null. A negative position reaches list.get and
        // throws.
        if (position<list.size()){
            return list.get(position);
        }
        return null;
    }
    private OnItemClickListener mOnItemClickListener = null;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Removes by index and redraws all rows, so later rows get new tags and listeners with shifted
     * positions. For example, removing position 2 from five items turns the old rows 3 and 4 into
     * rows 2 and 3. If remove throws, for example on an out-of-range index, the exception is
     * caught and printed and the redraw is skipped.
     */
    public void removeItem(int position) {
        try {
            list.remove(position);
            notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
