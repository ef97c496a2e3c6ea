/*
 * Runs the splash screen: on each resume it checks the network and the location permission state,
 * shows an error panel with settings and retry buttons when either is missing, and otherwise
 * starts a location request. Whatever the location result, the listener stores any fix in App and,
 * after 200 ms, the handler routes the user. With a saved token it asks UserModule for user info
 * and opens Main or the login screen depending on the reply; without one it opens login directly.
 * locationFailed records which error panel is showing, so both buttons act on it.
 */
package com.privavo.slsend.module.splash;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.privavo.slsend.R;
import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.Constants;
import com.privavo.slsend.common.data.mode.userModule.UserModule;
import com.privavo.slsend.common.utils.NetworkUtil;
import com.privavo.slsend.module.login.HouGeLogin;
import com.privavo.slsend.module.main.Main;
import com.privavo.slsend.module.main.bean.UserInfoBean;

public class Welcome extends CheckPermissionsActivity {
    private LinearLayout ll_set_network;
    private Button open_network;
    private Button again_refresh;
    private TextView tv_message;
    private ImageView iv_null;
    private LinearLayout ll_location_again;
    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static Welcome instance;
    //定位视角
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * Read by onResume and the retry button: 0 shows the location-off panel, 1 starts locating,
     * and the initial -1 does neither, leaving only the network check.
     */
    public static int permissonNum = -1;
    /**
     * Message codes handled next to 1, which means continue to toMain.
     */
    public static final int SUCCESS = 0X002, FAILED = 0X003;
    /**
     * All routing runs through this handler. What 1 comes from init; SUCCESS and FAILED are the
     * replies expected from the user info request in toMain. SUCCESS carries a UserInfoBean whose
     * mid is saved before Main opens.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {

                case 1:
                    toMain();
                    break;
                case SUCCESS:
                    Constants.MID = ((UserInfoBean) msg.obj).getMid();
                    Welcome.this.startActivity(new Intent(Welcome.this, Main.class));
                    // Passing 0, 0 switches off the activity transition animation.
                    Welcome.this.overridePendingTransition(0, 0);
                    break;
                case FAILED:
                    Welcome.this.startActivity(new Intent(Welcome.this, HouGeLogin.class));
                    Welcome.this.overridePendingTransition(0, 0);
                    break;
            }

        }

    };
    /**
     * Which error panel is showing: 0 for no network, 1 for location off. The button handlers
     * branch on it, and 2 makes the settings button restart location directly.
     */
    private int locationFailed = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.splash_welcome);

        ll_set_network = findViewById(R.id.ll_set_network);
        open_network = findViewById(R.id.open_network);
        again_refresh = findViewById(R.id.again_refresh);
        tv_message = findViewById(R.id.tv_message);
        iv_null = findViewById(R.id.iv_null);
        ll_location_again = findViewById(R.id.ll_location_again);

        ll_location_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Marks permission as granted, sets the inherited isNeedCheck flag, and reruns the
                // resume logic; with the network up this reaches the permissonNum == 1 branch and
                // starts locating.
                permissonNum = 1;
                isNeedCheck = true;
                onResume();
            }
        });

        open_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One button opens network settings, the app's details page, or restarts location,
                // depending on which panel locationFailed says is showing.
                if (locationFailed == 0) {
                    NetworkUtil.setNetworkMethod(Welcome.this);
                } else if (locationFailed == 1) {
                    isNeedCheck = true;
                    startAppSettings();
                } else if (locationFailed == 2) {
                    ll_set_network.setVisibility(View.GONE);
                    // 初始化定位
                    initLocation();
                    // 启动定位
                    startLocation();
                }

            }
        });

        again_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onResume so the user can retry in place. In the location-off states it
                // calls toSelectAddress instead.
                if (locationFailed == 0) {

                    //先判断网络，再根据权限状态决定是否定位
                    if (NetworkUtil.isNetworkAvailable(Welcome.this)) {
                        ll_set_network.setVisibility(View.GONE);
                        if (permissonNum == 0) {

                            ll_set_network.setVisibility(View.VISIBLE);
                            tv_message.setText("定位服务未打开~");
                            open_network.setVisibility(View.VISIBLE);
                            ll_location_again.setVisibility(View.VISIBLE);
                            open_network.setText("去  设  置");
                            again_refresh.setText("手动选择");
                            iv_null.setImageResource(R.drawable.project_no_network);
                            again_refresh.setVisibility(View.GONE);
                            // Switches the buttons to their location-off roles: settings goes to
                            // the app's details page, and the retry button to address selection.
                            locationFailed = 1;

                        } else if (permissonNum == 1) {

                            // 初始化定位
                            initLocation();
                            // 启动定位
                            startLocation();

                        }
                    } else {
                        ll_set_network.setVisibility(View.VISIBLE);
                        tv_message.setText("网络未连接~请联网使用~");
                        open_network.setText("去  设  置");
                        ll_location_again.setVisibility(View.GONE);
                        open_network.setVisibility(View.VISIBLE);
                        iv_null.setImageResource(R.drawable.project_no_network);
                        again_refresh.setVisibility(View.VISIBLE);
                        again_refresh.setText("重新加载");
                        locationFailed = 0;
                    }
                } else if (locationFailed == 1 || locationFailed == 2) {
                    toSelectAddress();

                }
            }
        });
    }

    private void toMain() {
        // A token counts only when it is non-null and non-empty.
        if (App.getInstance().getToken() != null && App.getInstance().getToken().length() > 0) {
            // The handler is passed so the reply can come back as a SUCCESS or FAILED message.
            UserModule.getInstance().getUserInfo(handler);
        } else {
            startActivity(new Intent(this, HouGeLogin.class));
            overridePendingTransition(0, 0);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        //先判断网络，再根据权限状态决定是否定位
        if (NetworkUtil.isNetworkAvailable(this)) {
            ll_set_network.setVisibility(View.GONE);
            // Each resume with permissonNum 1 builds a fresh location client, because initLocation
            // destroys any earlier one first.
            if (permissonNum == 0) {
                ll_set_network.setVisibility(View.VISIBLE);
                tv_message.setText("定位服务未打开~");
                ll_location_again.setVisibility(View.VISIBLE);
                open_network.setVisibility(View.VISIBLE);
                open_network.setText("去  设  置");
                again_refresh.setText("手动选择");
                iv_null.setImageResource(R.drawable.project_no_network);
                again_refresh.setVisibility(View.GONE);
                locationFailed = 1;
            } else if (permissonNum == 1) {
                // 初始化定位
                initLocation();
                // 启动定位
                startLocation();
            }
        } else {
            // No network: shows both buttons and sets locationFailed to 0, so the settings button
            // opens network setup.
            ll_set_network.setVisibility(View.VISIBLE);
            tv_message.setText("网络未连接~请联网使用~");
            ll_location_again.setVisibility(View.GONE);
            open_network.setText("去  设  置");
            open_network.setVisibility(View.VISIBLE);
            iv_null.setImageResource(R.drawable.project_no_network);
            again_refresh.setVisibility(View.VISIBLE);
            again_refresh.setText("重新加载");
            locationFailed = 0;
        }
    }

    public void refresh() {
        // Re-runs view lookup and listener wiring on this same instance.
        onCreate(null);
    }


    private void init() {

        // Routing happens on the handler after a 200 ms delay rather than inside the location
        // callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 200);

    }


    //声明AMapLocationListener接口
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Every outcome, whether a fix, a non-zero error code or a null location, continues to
            // init, so a failed fix never stops the splash. Only error code 0 stores latitude,
            // longitude and description in App.
            if (null != location) {
                //errCode等于0代表定位成功，其他的为定位失败
                if (location.getErrorCode() == 0) {
                    App.getInstance().setLat(String.valueOf(location.getLatitude()));//获取纬度
                    App.getInstance().setLng(String.valueOf(location.getLongitude()));//获取经度
                    App.getInstance().setLocationAddress(location.getDescription());
                    init();

                } else {
                    init();
                }

            } else {
                init();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client so it stops reporting once the screen is gone.
        destroyLocation();
    }


    private void initLocation() {
        // A client made before is released first.
        destroyLocation();
        //初始化client
        locationClient = new AMapLocationClient(this.getApplicationContext());
        // The defaults ask for continuous high-accuracy locating every 2000 ms with address lookup
        // and a 30000 ms timeout. startLocation narrows these before each start.
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // 设置定位监听
        locationClient.setLocationListener(locationListener);
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//设置定位模式为高精度模式
        mOption.setGpsFirst(false);//设置是否gps优先
        mOption.setHttpTimeOut(30000);//设置网络请求超时时间
        mOption.setInterval(2000);//设置定位间隔
        mOption.setNeedAddress(true);//设置是否返回逆地理地址信息
        mOption.setOnceLocation(false);//设置是否单次定位
        mOption.setOnceLocationLatest(false);//设置是否等待wifi刷新
        // This protocol setting is static, so it applies to every option object, not only this
        // one.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//设置网络请求的协议
        mOption.setSensorEnable(false);//设置是否使用传感器
        mOption.setWifiScan(true); //设置是否开启wifi扫描
        mOption.setLocationCacheEnable(true); //设置是否使用缓存定位
        return mOption;
    }

    /**
     * 重置定位参数。
     */
    private void resetOption() {
        //设置是否需要显示地址信息
        locationOption.setNeedAddress(true);
        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(false);
        //设置是否开启缓存
        locationOption.setLocationCacheEnable(true);
        //设置是否单次定位
        locationOption.setOnceLocation(true);
        //设置是否等待设备wifi刷新
        locationOption.setOnceLocationLatest(false);
        //设置是否使用传感器
        locationOption.setSensorEnable(false);
        //设置网络请求超时时间
        locationOption.setHttpTimeOut(3000);
        //设置定位间隔
        locationOption.setInterval(2000);
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        // 重置缺省属性
        resetOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        // Runs after resetOption has switched the option to a single location with a 3000 ms
        // timeout, so the listener is expected to fire once per start.
        locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        // 停止定位
        locationClient.stopLocation();
    }

    /**
     * 销毁定位
     */
    private void destroyLocation() {
        // The null check makes repeated calls harmless, and the fields are cleared so initLocation
        // builds a new client and option.
        if (null != locationClient) {
            /**
             * 如果AMapLocationClient是在当前Activity实例化的，
             * 在Activity的onDestroy中一定要执行AMapLocationClient的onDestroy
             */
            locationClient.onDestroy();
            locationClient = null;
            locationOption = null;
        }
    }

    private void startAppSettings() {
        // Opens the system details page for this app via a package: URI naming this app's package,
        // where the permission can be turned on.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    private void toSelectAddress() {
    }
}
