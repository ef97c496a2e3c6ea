/*
 * Holds the action string for the location service's close broadcast, and formats a location fix
 * as text.
 */
package com.privavo.slsend.module.amap;

import android.content.Intent;

import com.amap.api.location.AMapLocation;

public class Utils {
    public static final String CLOSE_BRODECAST_INTENT_ACTION_NAME = "com.privavo.slsend.CloseService";

    /**
     * The broadcast that stops LocationService.
     */
    public static Intent getCloseBrodecastIntent() {
        return new Intent(CLOSE_BRODECAST_INTENT_ACTION_NAME);
    }

    /**
     * A fix in the form Main's receiver reads: LAT..LNG..ADDRESS..POI..
     */
    public static String getLocationStr(AMapLocation location) {
        // The description fills both the ADDRESS and the POI part; a null description becomes
        // empty text.
        String place = location.getDescription() == null ? "" : location.getDescription();
        // Example: latitude 30.5, longitude 114.3 and description D give
        // LAT30.5LNG114.3ADDRESSDPOID.
        return "LAT" + location.getLatitude() + "LNG" + location.getLongitude()
                + "ADDRESS" + place + "POI" + place;
    }
}
