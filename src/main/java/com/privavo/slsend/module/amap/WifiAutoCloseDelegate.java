/*
 * Implements the location service's hooks by forwarding them to the shared LocationStatusManager;
 * the context, screen and network arguments are accepted but not used.
 */
package com.privavo.slsend.module.amap;

import android.content.Context;

/**
 * The service's hooks: each attempt is recorded in LocationStatusManager, which starts afresh
 * when the service starts.
 */
public class WifiAutoCloseDelegate implements IWifiAutoCloseDelegate {
    @Override
    public void initOnServiceStarted(Context context) {
        LocationStatusManager.getInstance().resetToInit(context);
    }

    @Override
    public boolean isUseful(Context context) {
        // True whenever the system provides a wifi service; the manager is fetched only to test it
        // for null.
        return context.getSystemService(Context.WIFI_SERVICE) != null;
    }

    @Override
    public void onLocateFail(Context context, int errorCode, boolean screenOn, boolean wifiAvailable) {
        // Adds one to the run of failures and keeps this error code.
        LocationStatusManager.getInstance().onLocationFail(errorCode);
    }

    @Override
    public void onLocateSuccess(Context context, boolean screenOn, boolean mobileAvailable) {
        // Clears both the failure count and the last error code.
        LocationStatusManager.getInstance().onLocationSuccess();
    }
}
