/*
 * Stand-in for the AMap location SDK (not served): a fix, or a failure with a non-zero error
 * code, as AMapLocationClient reports it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The app lacks the location permission. */
    public static final int ERROR_CODE_NO_PERMISSION = 12;
    /** The device has no fix. */
    public static final int ERROR_CODE_NO_FIX = 4;

    private int errorCode;
    private String description = "";

    public AMapLocation(Location fix, String description) {
        super(fix);
        this.description = description;
    }

    public AMapLocation(int errorCode) {
        super("none");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}
