package com.privavo.slsend.module.amap;

import android.content.Context;

/**
 * Records how the background location is going: how many attempts in a row have failed, and the
 * error code of the last failure.
 */
public class LocationStatusManager {
    /**
     * One shared record; the methods are synchronized so counter and code change together.
     */
    private static final LocationStatusManager instance = new LocationStatusManager();
    /**
     * Counts failures since the last success or service start.
     */
    private int failuresInRow;
    private int lastErrorCode;

    public static LocationStatusManager getInstance() {
        return instance;
    }

    public synchronized void resetToInit(Context context) {
        failuresInRow = 0;
        lastErrorCode = 0;
    }

    public synchronized void onLocationSuccess() {
        failuresInRow = 0;
        lastErrorCode = 0;
    }

    /**
     * Keeps only the newest error code.
     */
    public synchronized void onLocationFail(int errorCode) {
        failuresInRow++;
        lastErrorCode = errorCode;
    }
}
