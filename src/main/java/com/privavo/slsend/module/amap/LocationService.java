/*
 * Runs continuous AMap location every 2 seconds, with addresses, from the first start command
 * until the service is destroyed. On a successful fix, the listener records the success through
 * the delegate and broadcasts the text from Utils.getLocationStr to Main.RECEIVER_ACTION in the
 * result extra. A failed fix only records its error code. The close receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.privavo.slsend.module.amap;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.privavo.slsend.common.utils.NetState;
import com.privavo.slsend.module.main.Main;

/**
 * Locates the courier while at work and broadcasts each fix to Main; stops on the broadcast of
 * Utils.getCloseBrodecastIntent().
 */
public class LocationService extends Service {
    /**
     * Milliseconds between fixes.
     */
    private static final long INTERVAL = 2000;
    private AMapLocationClient locationClient;
    private final IWifiAutoCloseDelegate wifiAutoCloseDelegate = new WifiAutoCloseDelegate();

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopSelf();
        }
    };

    private final AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            Context context = LocationService.this;
            boolean screenOn = ((PowerManager) getSystemService(POWER_SERVICE)).isInteractive();
            int netState = NetState.getNetState(context);
            if (location.getErrorCode() == 0) {
                // The flag passed says whether the active network is mobile; WifiAutoCloseDelegate
                // does not use this flag or the screen flag.
                wifiAutoCloseDelegate.onLocateSuccess(context, screenOn, netState == NetState.MOBILE);
                // Sent through LocalBroadcastManager, so only receivers in this process registered
                // for Main.RECEIVER_ACTION get it.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Main.RECEIVER_ACTION).putExtra("result", Utils.getLocationStr(location)));
            } else {
                wifiAutoCloseDelegate.onLocateFail(context, location.getErrorCode(), screenOn, netState == NetState.WIFI);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered system-wide, so the close intent has to be sent with Context.sendBroadcast,
        // not with LocalBroadcastManager.
        registerReceiver(closeReceiver, new IntentFilter(Utils.CLOSE_BRODECAST_INTENT_ACTION_NAME));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start commands find the client already set and do nothing, so locating starts only
        // once per service instance.
        if (locationClient == null) {
            // The location status counters are reset only when a wifi service exists.
            if (wifiAutoCloseDelegate.isUseful(this)) {
                wifiAutoCloseDelegate.initOnServiceStarted(this);
            }
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(false);
            option.setInterval(INTERVAL);
            option.setNeedAddress(true);
            // Uses the application context so the client does not hold on to the service.
            locationClient = new AMapLocationClient(getApplicationContext());
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(locationListener);
            locationClient.startLocation();
        }
        // START_STICKY asks the system to recreate the service after it is killed; the null intent
        // it then passes is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        if (locationClient != null) {
            // Stops locating and frees the client. Clearing the field lets a later start build a
            // new client.
            locationClient.onDestroy();
            locationClient = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
