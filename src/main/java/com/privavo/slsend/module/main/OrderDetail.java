/*
 * Shows one order passed in through the Intent and lets the courier either transfer it or confirm
 * its delivery. onCreate looks up the views first and then fills them from the "bean" extra. The
 * "type" extra decides whether the two action buttons appear. Each action asks for confirmation in
 * a DialogCommon, then calls UserModule with a ResultHandler tagged DO_TAKE or DO_SHIP, and
 * successHandle and failedHandle branch on that same code. Either success shows a toast, asks
 * Main.instance to refresh and closes the screen.
 */
package com.privavo.slsend.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavo.slsend.R;
import com.privavo.slsend.common.base.BaseActivity;
import com.privavo.slsend.common.data.mode.userModule.UserModule;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.privavo.slsend.common.widgets.dialog.DialogCommon;
import com.privavo.slsend.module.main.adapter.OrderDetailAdapter;
import com.privavo.slsend.module.main.bean.OrderListBean;

import java.text.DecimalFormat;

/**
 * 订单详情
 */
public class OrderDetail extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes handed to ResultHandler. successHandle and failedHandle switch on them, so a
     * new action needs its own distinct value here and a case in both methods.
     */
    public static final int DO_TAKE = 0;
    public static final int DO_SHIP = 1;

    private LinearLayout ll_title_left;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_price;
    private TextView tv_go;
    private TextView tv_support_type;
    private RecyclerView recyclerView;
    private TextView tv_title_address;
    private OrderDetailAdapter adapter;
    /**
     * Set from the Intent in initData. The click handlers read it at tap time, after onCreate has
     * finished.
     */
    private OrderListBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_list);
        // initView must run first, because initData writes into the text views and the
        // RecyclerView that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        bean = (OrderListBean) getIntent().getSerializableExtra("bean");
        // The adapter has to exist before refreshViewSetting attaches it to the RecyclerView.
        adapter = new OrderDetailAdapter(bean.getDetailList(), this, bean.getNote());
        refreshViewSetting();
        DecimalFormat df = new DecimalFormat("0.00");
        // The price arrives as a string and is shown with two decimals, so "12.5" becomes "¥
        // 12.50". A value that does not parse as a number throws here.
        tv_price.setText("¥ " + df.format(Double.parseDouble(bean.getOrder_price())));
        // Pay type "1" is labelled cash on delivery and "2" gets a second payment label. Any other
        // value leaves whatever text the layout already holds.
        if (bean.getPayType().equals("1")) {
            tv_support_type.setText("货到付款");
        } else if (bean.getPayType().equals("2")) {
            tv_support_type.setText("微信支付");
        }
        tv_name.setText(bean.getName());
        tv_phone.setText(bean.getMobile());
        tv_address.setText(bean.getAddress());
    }

    private void initView() {
        tv_title_address = findViewById(R.id.tv_title_address);
        tv_title_address.setOnClickListener(this);
        tv_address = findViewById(R.id.tv_address);
        tv_name = findViewById(R.id.tv_name);
        tv_phone = findViewById(R.id.tv_phone);
        tv_support_type = findViewById(R.id.tv_support_type);
        tv_price = findViewById(R.id.tv_price);
        tv_go = findViewById(R.id.tv_go);
        tv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                orderDoShip(bean.getOrderId(),bean.getUid());
            }
        });
        ll_title_left = findViewById(R.id.ll_title_left);
        ll_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        // A missing extra gives -1. Only type 2 hides the transfer and delivery buttons; every
        // other value shows them.
        int type = getIntent().getIntExtra("type", -1);
        if (type == 2){
            tv_title_address.setVisibility(View.GONE);
            tv_go.setVisibility(View.GONE);
        }else {
            tv_title_address.setVisibility(View.VISIBLE);
            tv_go.setVisibility(View.VISIBLE);
        }
    }

    private void refreshViewSetting() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
    }



    /**
     * Nothing is sent until the user taps confirm. The DO_SHIP code routes the server reply back
     * into successHandle or failedHandle.
     */
    private void orderDoShip(String orderId,String uid) {
        DialogCommon dialogCommon = new DialogCommon(this);
        dialogCommon.setMessage("确认配送完成？");
        dialogCommon.setDialogClick("确定", "取消", new DialogCommon.DialogClick() {
            @Override
            public void okClick(DialogCommon dialog) {
                UserModule.getInstance().orderDoShip(new ResultHandler(DO_SHIP), orderId);
                dialog.dismiss();
            }

            @Override
            public void cancelClick(DialogCommon dialog) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    protected void successHandle(Object object, int requestCode) throws Exception {
        // Both outcomes end the same way: a toast, a refresh of the main list through the static
        // Main.instance, then finish to return to the previous screen.
        switch (requestCode) {
            case DO_TAKE:
                showText("转让订单成功");
                Main.instance.onFresh();
                finish();
                break;
            case DO_SHIP:
                showText("操作成功");
                Main.instance.onFresh();
                finish();
                break;
        }
    }

    @Override
    protected void failedHandle(Object error, int what) {
        switch (what) {
            case DO_TAKE:
                // The cast assumes a transfer failure arrives as a VolleyError. Code 60000 opens
                // NoPerson in place of the superclass handling.
                VolleyError volleyError = (VolleyError) error;
                if (volleyError.getCode() == 60000) {
                    startActivity(new Intent(OrderDetail.this, NoPerson.class));
                } else {
                    super.failedHandle(error, what);
                }
                break;
            case DO_SHIP:
                super.failedHandle(error,what);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only tv_title_address is registered with this listener. It confirms first and then
        // requests the transfer under DO_TAKE.
        if (view.getId() == R.id.tv_title_address) {
            DialogCommon dialogCommon = new DialogCommon(OrderDetail.this);
            dialogCommon.setMessage("确定转让订单？");
            dialogCommon.setDialogClick("确定", "取消", new DialogCommon.DialogClick() {
                @Override
                public void okClick(DialogCommon dialog) {
                    UserModule.getInstance().doTakeOther(new ResultHandler(DO_TAKE), bean.getOrderId());
                    dialog.dismiss();
                }

                @Override
                public void cancelClick(DialogCommon dialog) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
}
