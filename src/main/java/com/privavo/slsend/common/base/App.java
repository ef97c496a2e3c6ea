/*
 * Holds process-wide state that other code reaches through getInstance(). That state is a started
 * request queue with a disk cache, the image loader set up with defaults, and location and display
 * values that other code sets and reads. The login and push tokens live in private shared
 * preferences under UserPrivacyHougeModule.USER_CONTEXT, so they outlive the process. The other
 * fields start again empty or zero. getInstance() returns null until onCreate has run.
 */
package com.privavo.slsend.common.base;

import android.app.Application;
import android.content.SharedPreferences;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.data.volley.RequestQueue;
import com.privavo.slsend.common.data.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The application: one request queue, the image loader, the saved login token and the last
 * known position of the courier.
 */
public class App extends Application {
    private static final String TOKEN = "token";
    private static final String PUSHTOKEN = "pushToken";
    private static App instance;
    private RequestQueue requestQueue;
    /**
     * Latitude, longitude and address are kept as strings and start as empty text, not null, until
     * a setter is called.
     */
    private String lat = "";
    private String lng = "";
    private String locationAddress = "";
    /**
     * Zero until setDisplayWidth is called.
     */
    private int displayWidth;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, getInstance() hands out this object.
        instance = this;
        // Cached responses go to a volley folder inside the app's cache directory, which the
        // system may clear.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // start() launches Volley's cache and network dispatcher threads, which take requests off
        // the queue.
        requestQueue.start();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    private SharedPreferences preferences() {
        return getSharedPreferences(UserPrivacyHougeModule.USER_CONTEXT, MODE_PRIVATE);
    }

    public String getToken() {
        // Gives empty text when no token has been saved.
        return preferences().getString(TOKEN, "");
    }

    public void setToken(String token) {
        // apply() writes to disk in the background, but the new value can be read back at once
        // from the in-memory preferences.
        preferences().edit().putString(TOKEN, token).apply();
    }

    /**
     * Gives empty text when nothing is stored under this key.
     */
    public String getPushToken() {
        return preferences().getString(PUSHTOKEN, "");
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getLocationAddress() {
        return locationAddress;
    }

    public void setLocationAddress(String locationAddress) {
        this.locationAddress = locationAddress;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }
}
