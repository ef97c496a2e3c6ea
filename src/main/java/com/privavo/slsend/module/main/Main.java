/*
 * Runs a courier's main screen: a paged order list filtered by the address box, an on/off work
 * toggle, and location tracking. Each server call goes through UserModule with a ResultHandler
 * carrying one of the tag constants, and the reply comes back to successHandle or failedHandle,
 * which switch on that tag. Location fixes arrive as local broadcasts, are parsed into App's
 * shared latitude, longitude and address, and are then uploaded. The user-info reply decides
 * whether the location service is started or stopped. A successful work toggle fetches user info
 * again, so the status, the button text and the service stay in step.
 */
package com.privavo.slsend.module.main;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telecom.Connection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavo.slsend.R;
import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.BaseActivity;
import com.privavo.slsend.common.data.mode.userModule.UserModule;
import com.privavo.slsend.common.widgets.dialog.DialogCommon;
import com.privavo.slsend.common.widgets.wzRecycleView.OnLoadMoreListener;
import com.privavo.slsend.common.widgets.wzRecycleView.OnRefreshListener;
import com.privavo.slsend.common.widgets.wzRecycleView.SwipeToLoadLayout;
import com.privavo.slsend.module.amap.LocationService;
import com.privavo.slsend.module.amap.LocationStatusManager;
import com.privavo.slsend.module.amap.Utils;
import com.privavo.slsend.module.main.adapter.OrderAdapter;
import com.privavo.slsend.module.main.bean.OrderListBean;
import com.privavo.slsend.module.main.bean.UserInfoBean;
import com.privavo.slsend.module.splash.Welcome;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Main extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    /**
     * Action the receiver is registered for, and checked again inside onReceive.
     */
    public static final String RECEIVER_ACTION = "location_in_background";
    public static Main instance;
    /**
     * Request code for the CALL_PHONE permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE = 100;
    /**
     * These tags route replies to their branches. UPDATE_XY has a branch in neither handler, and
     * VERSION none in failedHandle, so those outcomes get no handling in this class.
     */
    private static final int GET_LIST = 0x00;
    private static final int GET_LIST_MORE = 0x01;
    private static final int OPEN_CLOSE_WORK = 0x02;
    private static final int USER_INFO = 0x03;
    private static final int UPDATE_XY = 0x04;
    private static final int CANCEL = 0X05;
    private static final int REFUND = 0X06;
    private static final int VERSION = 0X07;
    private LinearLayout ll_order_null;
    private LinearLayout ll_title_left;
    private TextView tv_select;
    private TextView tv_title_address;
    private EditText edit_address;
    private TextView tv_fresh_order;
    private TextView tv_open_close_work;
    private TextView tv_finish_send;
    private LinearLayout root_layout;
    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView recyclerView;
    private OrderAdapter adapter;
    /**
     * Page index starting at 1. Refresh resets it to 1 and each load-more raises it before asking,
     * so the second load-more after a refresh requests page 3 with pageSize 10.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Stays 0 if the package lookup throws, and is sent to the version check as it is.
     */
    private int versionCode;
    private List<OrderListBean> orderList = new ArrayList<>();
    /**
     * Adapter position chosen in delete. It is removed when a CANCEL or REFUND reply succeeds.
     */
    private int cancelItem;
    /**
     * Last work status from the server ("1" working, "0" resting). It is passed to Manage as its
     * "type" extra.
     */
    private String status = "";
    /**
     * Status to ask for on the next toggle, the opposite of status. It stays empty until user info
     * has loaded.
     */
    private String statusTo = "";
    /**
     * Kept so that a granted call permission can open the call dialog again for the same number.
     */
    private String mobile;
    private Connection mLocationServiceConn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the splash screen if it is still open, then publishes this activity through the
        // static field.
        if (Welcome.instance != null) {
            Welcome.instance.finish();
        }
        instance = this;
        setContentView(R.layout.get_layout);
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_ACTION);
        // Only this app's LocationService can reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationChangeBroadcastReceiver, filter);
        // The width is stored in App so that the update dialog in the VERSION branch can size
        // itself from it.
        App.getInstance().setDisplayWidth(getWindowManager().getDefaultDisplay().getWidth());
        PackageManager manager = getPackageManager();
        String packageName = getPackageName();

        try {
            versionCode = manager.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The version check starts before the views exist. Its reply is handled only in
        // successHandle's VERSION branch.
        UserModule.getInstance().checkVersion(new ResultHandler(VERSION), versionCode);
        // initView must run before initData, which reads edit_address.
        initView();
        initData();
    }

    private void initView() {
        tv_finish_send = findViewById(R.id.tv_finish_send);
        tv_finish_send.setOnClickListener(this);
        root_layout = findViewById(R.id.root_layout);
        ll_order_null = findViewById(R.id.ll_order_null);
        swipeToLoadLayout = findViewById(R.id.swipeToLoadLayout);
        recyclerView = findViewById(R.id.swipe_target);
        recyclerView.setHasFixedSize(true);
        tv_title_address = findViewById(R.id.tv_title_address);
        ll_title_left = findViewById(R.id.ll_title_left);
        ll_title_left.setOnClickListener(this);
        edit_address = findViewById(R.id.edit_address);
        tv_select = findViewById(R.id.tv_select);
        tv_select.setOnClickListener(this);
        tv_fresh_order = findViewById(R.id.tv_fresh_order);
        tv_fresh_order.setOnClickListener(this);
        tv_open_close_work = findViewById(R.id.tv_open_close_work);
        tv_open_close_work.setOnClickListener(this);
        try {
            // A touch on the root layout hides the soft keyboard. It returns true only when a
            // focused view had a window token and the hide call reported success, so other touches
            // carry on as usual.
            root_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, final MotionEvent event) {
                    InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (im != null && getCurrentFocus() != null) {
                        IBinder token = getCurrentFocus().getWindowToken();
                        if (token != null) {
                            return im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }
                    } else {
                        return false;
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    private void initData() {
        // The title shows the last known address until the first location broadcast replaces it
        // with the POI text.
        tv_title_address.setText(App.getInstance().getLocationAddress());
        UserModule.getInstance().getUserInfoMain(new ResultHandler(USER_INFO));
        pageNumber = 1;
        // Loads the first page, filtered by the trimmed address text. The fixed "2" is passed on
        // every order-list call in this class.
        UserModule.getInstance().getOrderList(new ResultHandler(GET_LIST), pageSize, pageNumber, edit_address.getText().toString().trim(), "2");
    }

    /**
     * Called after every first-page reply, because each one builds a new adapter that must be
     * attached again along with the listeners.
     */
    private void refreshViewSetting() {
        //init recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        //set refresh and loadmore listener
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);

        //when you scroll to bottom,you can load more
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        swipeToLoadLayout.setLoadingMore(true);
                    }
                }
            }
        });
    }


    @Override
    public void onLoadMore() {
        onLoad();
    }

    @Override
    public void onRefresh() {
        onFresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both spinners so neither is left showing when the screen returns.
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }

        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    private void onLoad() {
        pageNumber++;
        UserModule.getInstance().getOrderList(new ResultHandler(GET_LIST_MORE), pageSize, pageNumber, edit_address.getText().toString().trim(), "2");
    }

    /**
     * Restarts from page 1 with the current filter. The GET_LIST reply replaces the whole list.
     */
    public void onFresh() {
        pageNumber = 1;
        UserModule.getInstance().getOrderList(new ResultHandler(GET_LIST), pageSize, pageNumber, edit_address.getText().toString().trim(), "2");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_title_left:
                // Manage shows or hides its logout button based on this status value.
                startActivity(new Intent(this, Manage.class).putExtra("type", status));
                break;
            case R.id.tv_fresh_order:  //刷新订单
                onFresh();
                break;
            case R.id.tv_open_close_work:
                // Requests statusTo along with the current coordinates. On success, user info is
                // fetched again, which updates the button and the location service.
                UserModule.getInstance().openAndCloseWork(new ResultHandler(OPEN_CLOSE_WORK), statusTo, App.getInstance().getLng(), App.getInstance().getLat());
                break;
            case R.id.tv_select:
                // Applies whatever is now in the address box as the filter.
                onFresh();
                break;
            case R.id.tv_finish_send:
                startActivity(new Intent(Main.this, Finish.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        if (locationChangeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationChangeBroadcastReceiver);
        }
        super.onDestroy();
    }


    private BroadcastReceiver locationChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Parses a string with the markers LAT, LNG, ADDRESS and POI, which must appear in
            // that order. For example, "LAT30.1LNG120.2ADDRESSroadPOIshop" gives startLat 3,
            // startLng 10, startAdd 22 and startPoi 29. That yields lat "30.1", lng "120.2",
            // address "road" and POI "shop".
            if (intent.getAction().equals(RECEIVER_ACTION)) {
                String location = intent.getStringExtra("result");
                if (location != null && !location.trim().equals("")) {
                    int startLat = location.indexOf("LAT") + 3;
                    int startLng = location.indexOf("LNG") + 3;
                    int startAdd = location.indexOf("ADDRESS") + 7;
                    int startPoi = location.indexOf("POI") + 3;
                    String Lat = location.substring(startLat, startLng - 3);
                    String Lng = location.substring(startLng, startAdd - 7);
                    String Add = location.substring(startAdd, startPoi - 3);
                    App.getInstance().setLat(Lat);
                    App.getInstance().setLng(Lng);
                    App.getInstance().setLocationAddress(Add);
                    // Uploads the new coordinates, then shows the POI text, not the address, in
                    // the title.
                    UserModule.getInstance().updateXy(new ResultHandler(UPDATE_XY), App.getInstance().getLng(), App.getInstance().getLat());
                    String POI = location.substring(startPoi, location.length());
                    tv_title_address.setText(POI);
                }
            }
        }
    };

    private void startLocationService() {
        // Started with the application context, so the service is not tied to this activity's
        // context.
        Intent i = new Intent(this, LocationService.class);
        getApplicationContext().startService(i);
    }

    private void stopLocationService() {
        // The service is stopped by sending the broadcast intent from Utils, not by calling
        // stopService.
        Intent i = Utils.getCloseBrodecastIntent();
        sendBroadcast(i);
    }

    @Override
    protected void successHandle(Object object, int tag) throws Exception {
        super.successHandle(object, tag);
        switch (tag) {
            case GET_LIST:
                swipeToLoadLayout.setRefreshing(false);
                // The old rows are cleared first, then replaced by the reply's list.
                orderList.clear();
                // A null list leaves the emptied list in place, so the field is never null.
                if (object != null) orderList = (ArrayList) object;
                if (orderList != null) {
                    // A fresh adapter is built for every first-page reply, which is why
                    // refreshViewSetting and the click listener are set again here.
                    adapter = new OrderAdapter(orderList, this);
                    refreshViewSetting();
                    adapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int postion) {
                            Intent result = new Intent();
                            result.setClass(Main.this, OrderDetail.class);
                            Bundle bundle = new Bundle();
                            // The tapped order is read from orderList at click time and sent to
                            // OrderDetail with type 1.
                            bundle.putSerializable("bean", orderList.get(postion));
                            result.putExtras(bundle);
                            result.putExtra("type", 1);
                            startActivity(result);
                        }
                    });
                    // An empty first page hides the list and shows the empty placeholder instead.
                    if (orderList.size() > 0) {
                        ll_order_null.setVisibility(View.GONE);
                        swipeToLoadLayout.setVisibility(View.VISIBLE);
                    } else {
                        ll_order_null.setVisibility(View.VISIBLE);
                        swipeToLoadLayout.setVisibility(View.GONE);
                    }
                }
                break;
            case GET_LIST_MORE:
                // Ends the load-more spinner and passes the next page to the adapter to append.
                swipeToLoadLayout.setLoadingMore(false);
                ArrayList<OrderListBean> moreOrders = (ArrayList) object;
                adapter.addData(moreOrders);
                break;
            case USER_INFO:
                UserInfoBean bean = (UserInfoBean) object;
                status = bean.getStatus();
                // Only "1" and "0" are handled. Any other value leaves statusTo, the button text
                // and the location service as they were.
                if (bean.getStatus().equals("1")) { //工作状态
                    statusTo = "0";
                    tv_open_close_work.setText("收工");
                    startLocationService();
                } else if (bean.getStatus().equals("0")) {  //休息
                    statusTo = "1";
                    tv_open_close_work.setText("开工");
                    stopLocationService();
                }
                // Location status is reset after either branch, and also when the status matches
                // neither.
                LocationStatusManager.getInstance().resetToInit(getApplicationContext());
                break;
            case OPEN_CLOSE_WORK:
                UserModule.getInstance().getUserInfoMain(new ResultHandler(USER_INFO));
                break;
            case CANCEL:
                showText("操作成功");
                // CANCEL and REFUND share cancelItem, so the position removed is the one from the
                // latest delete call.
                adapter.removeItem(cancelItem);
                break;

            case REFUND:
                showText("操作成功");
                adapter.removeItem(cancelItem);
                break;

            case VERSION:
                JSONObject jsonObject = (JSONObject) object;
                // optString returns "" for a missing key, so the dialog only opens when the reply
                // has update exactly "Yes".
                if (jsonObject.optString("update").equals("Yes")) {
                    String update_log = jsonObject.optString("update_log");
                    String path = jsonObject.optString("path");
                    String versionName = jsonObject.optString("versionName");
                    int widthScreen = App.getInstance().getDisplayWidth();
                    new UpdateAppDialog(this, update_log, path, versionName, widthScreen).show();
                }
                break;
        }
    }

    @Override
    protected void failedHandle(Object object, int tag) {
        // List failures only stop the spinners and don't call super. USER_INFO, OPEN_CLOSE_WORK,
        // CANCEL and REFUND fall back to the base handling.
        switch (tag) {
            case GET_LIST:
            case GET_LIST_MORE:
                if (swipeToLoadLayout != null) {
                    swipeToLoadLayout.setRefreshing(false);
                    swipeToLoadLayout.setLoadingMore(false);
                }
                // The page that failed is asked for again by the next load-more.
                if (tag == GET_LIST_MORE) pageNumber--;
                break;
            case USER_INFO:
            case OPEN_CLOSE_WORK:
            case CANCEL:
                super.failedHandle(object, tag);
                break;
            case REFUND:
                super.failedHandle(object, tag);
                break;
        }
    }

    /**
     * The position is stored before the dialog opens. A payType of "1" cancels and "2" requests a
     * refund; any other value only closes the dialog.
     */
    public void delete(final OrderListBean bean, int item, final String payType) {
        cancelItem = item;
        DialogCommon dialog = new DialogCommon(this);
        dialog.setMessage("确定无法送达吗?");
        dialog.setDialogClick("确定", "取消", new DialogCommon.DialogClick() {
            @Override
            public void okClick(DialogCommon dialogCommon) {
                if (payType.equals("1")) {
                    UserModule.getInstance().doCancel(new ResultHandler(CANCEL), bean.getOrderId());
                } else if (payType.equals("2")) {
                    UserModule.getInstance().doSendRefund(new ResultHandler(REFUND), bean.getOrderId());
                }
                dialogCommon.dismiss();
            }

            @Override
            public void cancelClick(DialogCommon dialogCommon) {
                dialogCommon.dismiss();
            }
        }).show();
    }

    public void phone(OrderListBean bean, int item) {
        // Saves the number first, so onRequestPermissionsResult can reopen the dialog for it.
        mobile = bean.getMobile();
        callPhone(bean.getMobile());
    }

    private void callPhone(final String tel) {
        // Returns without a dialog when there is no number.
        if (tel == null || TextUtils.isEmpty(tel)) {
            return;
        }
        final DialogCommon callDialog = new DialogCommon(Main.this);
        callDialog.setMessage(tel).setTitle("拨打电话").setDialogClick("确定", "取消", new DialogCommon.DialogClick() {
            @Override
            public void okClick(DialogCommon dialogCommon) {
                if (tel != null) {
                    Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                    // Both branches make the same request, so the outcome does not depend on the
                    // rationale check.
                    if (ActivityCompat.checkSelfPermission(Main.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(Main.this, Manifest.permission.CALL_PHONE)) {
                            ActivityCompat.requestPermissions(Main.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE);
                        } else {
                            ActivityCompat.requestPermissions(Main.this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE);
                        }
                        // onRequestPermissionsResult opens the dialog again once the permission is granted
                        dialogCommon.dismiss();
                        return;
                    } else {
                        startActivity(phoneIntent);
                    }
                }
                dialogCommon.dismiss();
            }

            @Override
            public void cancelClick(DialogCommon dialogCommon) {
                dialogCommon.dismiss();
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            // Only a grant of the first requested permission reopens the call dialog; a denial
            // does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(mobile);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is always consumed here. exit() runs only on the first key-down, not on repeats or
        // key-up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            int action = event.getAction();
            if (action == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                exit();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
