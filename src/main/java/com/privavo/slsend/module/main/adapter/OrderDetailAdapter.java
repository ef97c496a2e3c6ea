/*
 * Shows the line items of one order in a RecyclerView: each row gets an image, name, price with
 * two decimals, quantity and category, and the last row also shows the order's note. The
 * constructor or setData supply the rows and note, and onBindViewHolder fills each row and stores
 * its position as the row view's tag. The shared onClick reads that tag back and reports the
 * tapped position to the listener given to setOnItemClickListener.
 */
package com.privavo.slsend.module.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.privavo.slsend.R;
import com.privavo.slsend.common.data.mode.NetworkConstants;
import com.privavo.slsend.module.main.bean.OrderListBean;

import java.text.DecimalFormat;
import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter<OrderDetailAdapter.SimpleAdapterViewHolder> implements View.OnClickListener {

  
    /**
     * Backing rows. getItemCount reports 0 when this is null, and addData appends to this same
     * list object.
     */
    private List<OrderListBean.DetailListBean> list;
    /**
     * Order-wide note, shown only under the last row.
     */
    private String note;

    /**
     * Shared by every row: one placeholder drawable covers both loading and failure, and bitmaps
     * are cached in memory and on disk for reuse when rows rebind.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_loading_img)
            .showImageOnFail(R.drawable.default_loading_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .displayer(new SimpleBitmapDisplayer())
            .build();

    private OnItemClickListener mOnItemClickListener = null;


    /**
     * Replaces rows and note together and redraws everything, since which row shows the note
     * depends on the list size.
     */
    public void setData(List<OrderListBean.DetailListBean> list, String note) {
        this.list = list;
        this.note=note;
        notifyDataSetChanged();
    }
    public void addData(List<OrderListBean.DetailListBean> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }



    public OrderDetailAdapter(List<OrderListBean.DetailListBean> list, Context context,String note) {
        this.list = list;
        this.note=note;
    }

    @Override
    public void onClick(View v) {
        //注意这里使用getTag方法获取数据
        if (mOnItemClickListener != null) {
            // The tag is the position stored in onBindViewHolder, unboxed here. With no listener
            // registered the click is ignored.
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_item, parent, false);
        SimpleAdapterViewHolder tvh = new SimpleAdapterViewHolder(view, true);
        view.setOnClickListener(this);
        //将创建的View注册点击事件
        return tvh;
    }

    @Override
    public void onBindViewHolder(SimpleAdapterViewHolder holder, final int position) {
        OrderListBean.DetailListBean res = getItem(position);
        // Resets a recycled row to the placeholder so the previous item's picture is not left
        // showing while the new one loads.
        holder.image.setImageResource(R.drawable.default_loading_img);
        holder.tv_description.setText(res.getName());
        // The price arrives as text and is reformatted to two decimals, e.g. "12.5" becomes
        // ¥12.50.
        holder.tv_price.setText("¥"+ new DecimalFormat("0.00").format(Double.parseDouble(res.getPrice())));//金额
        holder.tv_from_readnum.setText("x"+res.getNum());
        holder.tv_cate.setText("种类："+res.getCategory());
        // Relative paths are joined to NetworkConstants.IMG_SERVE, while values already starting
        // with http are used unchanged.
        if(!res.getPic().startsWith("http")){
            ImageLoader.getInstance().displayImage(NetworkConstants.IMG_SERVE+res.getPic(),holder.image,options);
        }else{
            ImageLoader.getInstance().displayImage(res.getPic(),holder.image,options);
        }

        // With three items, position 2 shows the note and positions 0 and 1 hide it. Both branches
        // set visibility because views are recycled.
        if(position==list.size()-1){
            holder.tv_note.setVisibility(View.VISIBLE);
        }else{
            holder.tv_note.setVisibility(View.GONE);
        }

            holder.tv_note.setText("备注:"+note);



        holder.itemView.setTag(position);
    }


    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * 获取指定位置项目
     *
     * @param position
     * @return
     */
    public OrderListBean.DetailListBean getItem(int position) {
        // A position past the end gives null rather than throwing.
        if (position < list.size()) {
            return list.get(position);
        }
        return null;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Looks up the row's views once per holder. When isItem is false the fields stay null.
     */
    public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tv_description;
        public TextView tv_from_readnum;
        LinearLayout root_layout;
        public TextView tv_note;
        public TextView tv_cate;
        public TextView tv_price;


        public SimpleAdapterViewHolder(View itemView, boolean isItem) {
            super(itemView);
            if (isItem) {
                image = itemView.findViewById(R.id.image);
                tv_description = itemView.findViewById(R.id.tv_description);
                tv_from_readnum = itemView.findViewById(R.id.tv_from_readnum);
                root_layout= itemView.findViewById(R.id.ll_item);
                tv_note= itemView.findViewById(R.id.tv_note);
                tv_cate= itemView.findViewById(R.id.tv_cate);
                tv_price= itemView.findViewById(R.id.tv_price);
            }
        }
    }

   
}
