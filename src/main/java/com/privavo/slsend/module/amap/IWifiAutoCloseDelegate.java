/*
 * Callbacks for a delegate that is set up when a service starts, reports whether it applies, and
 * reacts to location results.
 */
package com.privavo.slsend.module.amap;

import android.content.Context;

public interface IWifiAutoCloseDelegate {
    void initOnServiceStarted(Context context);

    boolean isUseful(Context context);

    void onLocateFail(Context context, int errorCode, boolean screenOn, boolean wifiAvailable);

    void onLocateSuccess(Context context, boolean screenOn, boolean mobileAvailable);
}
