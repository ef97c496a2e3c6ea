/*
 * Shows a paged, searchable list of orders loaded from UserModule with type "3", opens a tapped
 * order in OrderDetail, and lets the user phone an order's mobile number. initData and onFresh ask
 * for page one tagged GET_LIST, and onLoad asks for the next page tagged GET_LIST_MORE.
 * successHandle and failedHandle branch on that tag: page one rebuilds the adapter and wires the
 * refresh and scroll listeners, and later pages are appended to the existing adapter. Calling goes
 * through a confirm dialog and the CALL_PHONE permission, with mobile saved so a granted
 * permission can reopen the dialog.
 */
package com.privavo.slsend.module.main;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavo.slsend.R;
import com.privavo.slsend.common.base.BaseActivity;
import com.privavo.slsend.common.data.mode.userModule.UserModule;
import com.privavo.slsend.common.utils.ProgressDialogUtil;
import com.privavo.slsend.common.widgets.dialog.DialogCommon;
import com.privavo.slsend.common.widgets.wzRecycleView.OnLoadMoreListener;
import com.privavo.slsend.common.widgets.wzRecycleView.OnRefreshListener;
import com.privavo.slsend.common.widgets.wzRecycleView.SwipeToLoadLayout;
import com.privavo.slsend.module.main.adapter.FinishAdapter;
import com.privavo.slsend.module.main.bean.OrderListBean;
import com.privavo.slsend.module.splash.Welcome;

import java.util.ArrayList;
import java.util.List;

/**
 * ---------------------------------------------------------------
 * 功能: 已送达订单
 * -----------------------------------------------------------
 */
public class Finish extends BaseActivity implements View.OnClickListener,
        OnRefreshListener, OnLoadMoreListener{

    /**
     * Tag passed to ResultHandler for a first-page load; successHandle replaces the whole list for
     * it.
     */
    private static final int GET_LIST = 0;
    /**
     * Tag for a follow-up page; successHandle appends it and failedHandle rolls pageNumber back
     * for it.
     */
    private static final int GET_LIST_MORE = 1;
    /**
     * Permission request code that onRequestPermissionsResult matches before retrying a call.
     */
    private static final int REQUEST_CODE = 0x64;

    //当前实例
    public static Finish instance;

    private LinearLayout root_layout,ll_order_null,ll_title_left;
    private EditText edit_address;
    private TextView tv_select;

    /**
     * One-based page index. It is reset to 1 for each first-page load and raised before each
     * load-more. For example, after page one and two load-mores it is 3; a failed next load-more
     * sends 4 and drops back to 3.
     */
    private  int pageNumber=1;
    /**
     * Rows per page, sent with every list request.
     */
    private  int pageSize=10 ;
    //刷新控件
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    /**
     * Replaced by each first-page response; item clicks index into it.
     */
    private List<OrderListBean> orderList=new ArrayList<>();
    private FinishAdapter adapter;
    /**
     * Kept so the number survives the permission round trip in onRequestPermissionsResult.
     */
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the Welcome screen if it is still alive, so it is not left under this one.
        if (Welcome.instance!=null){
            Welcome.instance.finish();
        }
        // Static handle to the activity most recently created.
        instance=this;
        setContentView(R.layout.finish);
        // initView must run first because initData reads edit_address.
        initView();
        initData();

    }

    private void initView(){
        root_layout=findViewById(R.id.root_layout);
        ll_order_null=findViewById(R.id.ll_order_null);
        swipeToLoadLayout=findViewById(R.id.swipeToLoadLayout);
        recyclerView=findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        //返回键
        ll_title_left=findViewById(R.id.ll_title_left);
        ll_title_left.setOnClickListener(this);
        edit_address=findViewById(R.id.edit_address);
        tv_select=findViewById(R.id.tv_select);
        tv_select.setOnClickListener(this);
        try {
            // Touching the background hides the soft keyboard of the focused view. The hide call's
            // result becomes the touch result, and without a focused window it returns false.
            root_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if(imm != null){
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                        return false;
                    }
                    return false;
                }
            });
        }catch (Exception e){

        }

    }

    /**
     * 获取订单列表
     */
    private void initData() {
        // A new search always starts again from the first page.
        pageNumber=1;
        //此方法复用时注意修改 type 此处针对 订单列表
        UserModule.getInstance().getOrderList(new ResultHandler(GET_LIST),pageSize,pageNumber,edit_address.getText().toString().trim(),"3");
    }
    /**
     * 一系列adapter设置参数
     */
    private void refreshViewSetting() {
        //设置布局管理器，这里是线性管理器
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Runs on every first-page success, so the layout manager, adapter and listeners are set
        // again each time.
        recyclerView.setLayoutManager(linearLayoutManager);
        //设置adapter
        recyclerView.setAdapter(this.adapter);
        swipeToLoadLayout.setOnLoadMoreListener(this);
        swipeToLoadLayout.setOnRefreshListener(this);

        //设置加载更多监听
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When scrolling stops and the list cannot move further down (direction 1), the
                // layout is switched into its loading-more state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    // 监听加载更多
    @Override
    public void onLoadMore() {
        onLoad();
    }

    // 监听刷新
    @Override
    public void onRefresh() {
        onFresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off both indicators on pause, so neither keeps spinning.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }
    /**
     * The filter text is read again from edit_address here. If the field was edited without
     * pressing select, the next page is fetched with the new text.
     */
    private void onLoad() {
        //此方法复用时注意修改 type 此处针对 订单列表
        pageNumber++;
        UserModule.getInstance().getOrderList(new ResultHandler(GET_LIST_MORE),pageSize,pageNumber,edit_address.getText().toString().trim(),"3");
    }
    /**
     * Same request as initData; it serves pull-to-refresh.
     */
    public void onFresh() {
        pageNumber=1;
        //此方法复用时注意修改 type 此处针对 订单列表
        UserModule.getInstance().getOrderList(new ResultHandler(GET_LIST),pageSize,pageNumber,edit_address.getText().toString().trim(),"3");
    }

    @Override
    public void onClick(View v) {
        // The title's left button closes the screen; select reloads page one with the current
        // search text.
        switch (v.getId()){
            case R.id.ll_title_left:
                finish();
                break;
            case R.id.tv_select:
                initData();
                break;
        }
    }

    @Override
    protected void successHandle(Object resp, int method) throws Exception {
        super.successHandle(resp, method);
        switch (method) {
            case GET_LIST:
                swipeToLoadLayout.setRefreshing(false);
                // Hides the progress dialog shown while loading.
                ProgressDialogUtil.dismiss(this);
                swipeToLoadLayout.setRefreshing(false);
                orderList.clear();
                // The old list is cleared before the field is replaced by the response, so the
                // click listener below always reads the list of the latest page-one load. A null
                // response keeps the emptied list, which then shows the empty placeholder.
                if (resp!=null) orderList=(ArrayList<OrderListBean>) resp;
                if (orderList!=null){
                    // A fresh adapter over the new list, so the item listener below is attached to
                    // it each time.
                    adapter=new FinishAdapter(orderList,this);
                    refreshViewSetting();
                    //监听事件
                    adapter.setOnItemClickListener(new FinishAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent=new Intent(Finish.this,OrderDetail.class);
                            Bundle bundle=new Bundle();
                            // The position indexes orderList, so it matches the adapter only
                            // while both hold the same rows.
                            bundle.putSerializable("bean",orderList.get(position));
                            intent.putExtras(bundle);
                            intent.putExtra("type",2);
                            startActivity(intent);
                        }
                    });
                    // An empty result hides the list and shows the empty placeholder instead.
                    if (orderList.size()>0){
                        ll_order_null.setVisibility(View.GONE);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                    }else {
                        ll_order_null.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                    }

                }

                break;
            case GET_LIST_MORE:
                swipeToLoadLayout.setLoadingMore(false);
                // The response is cast straight to a list of orders and appended to the current
                // adapter.
                ArrayList<OrderListBean> moreOrders=(ArrayList<OrderListBean>) resp;
                adapter.addData(moreOrders);
                break;
            default:
                break;
        }

    }

    @Override
    protected void failedHandle(Object resp, int method) {
        // Tags other than the two list requests are ignored.
        switch (method) {
            case GET_LIST:
            case GET_LIST_MORE:
                // A failure on either request stops both spinners, and the list already shown is
                // kept. A failed load-more page is asked for again next time.
                if (swipeToLoadLayout!=null){
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
                if (method==GET_LIST_MORE) pageNumber--;
                break;
        }
    }

    /**
     * 打电话
     */
    public void phone(OrderListBean bean, int type) {
        // Saved before the dialog opens, because the permission path calls back without the bean.
        mobile=bean.getMobile();
        callPhone(bean.getMobile());
    }

    private void callPhone(final  String tel){
        // A null or empty number shows no dialog at all.
        if (tel!=null&&!TextUtils.isEmpty(tel)){
            // A confirm dialog showing the number, with confirm and cancel buttons.
            new DialogCommon(this).setMessage(tel).setTitle("拨打电话").setDialogClick("确定",  "取消" , new DialogCommon.DialogClick() {
                @Override
                public void okClick(DialogCommon dialog) {
                    if (tel!=null){
                        // ACTION_CALL dials at once rather than opening the dialer, which is why
                        // CALL_PHONE is checked first.
                        Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        //开启系统拨号器
                        if (ActivityCompat.checkSelfPermission(Finish.this,
                                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Finish.this, Manifest.permission.CALL_PHONE)) {
                                ActivityCompat.requestPermissions(Finish.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE);
                            } else {
                                ActivityCompat.requestPermissions(Finish.this, new String[]{Manifest.permission.CALL_PHONE},REQUEST_CODE);
                            }
                            // Without the permission, the call waits for
                            // onRequestPermissionsResult, which opens this dialog again.
                            dialog.dismiss();
                            return;
                        }
                        // The permission is granted here, so the call starts and the dialog is
                        // closed below.
                        startActivity(phoneIntent);
                    }
                    dialog.dismiss();
                }
                @Override
                public void cancelClick(DialogCommon dialog) {
                    // Cancel only closes the dialog.
                    dialog.dismiss();
                }
            }).show();
        }

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked. On a grant the confirm dialog is shown again for
        // the saved number, so the user confirms a second time; on a denial nothing happens.
        if (requestCode == REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callPhone(mobile);
        }
    }

}
