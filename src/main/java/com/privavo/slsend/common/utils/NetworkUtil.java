/*
 * Reports through NetState whether any network is connected, and opens the system's wireless
 * settings.
 */
package com.privavo.slsend.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return NetState.getNetState(context) != NetState.NONE;
    }

    /**
     * Opens the system's network settings.
     */
    public static void setNetworkMethod(Activity activity) {
        // Started from an activity, so the intent needs no new-task flag.
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }
}
