/*
 * Stores the signed-in user's profile fields in the private SharedPreferences file named
 * USER_CONTEXT and reads them back into a UserHougePrivacy. When run as an AsyncTask, the first
 * argument picks the action: CLEAR_USER_CACHE blanks every stored field, and GET_USER_CACHE loads
 * them and posts the filled object to the handler. save writes on the calling thread and skips
 * empty arguments, so values already stored survive a partial update.
 */
package com.privavo.slsend.common.data.mode;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.data.mode.intercepter.UserHougePrivacy;

public class UserPrivacyHougeModule extends AsyncTask<Object, Object, Object> {
    private static final String ADDRESS = "address";
    private static final String CREATEDATE = "createdate";
    private static final String DELFLAG = "delflag";
    private static final String HOUSEID = "houseId";
    public  static final String ID = "id";
    private static final String LAT = "lat";
    private static final String LNG = "lng";
    public  static final String MID = "mid";
    private static final String NAME = "name";

    public static final int CLEAR_USER_CACHE = 0X102;
    /**
     * GET_USER_CACHE equals User, the what-code that Load sends, so the handler gets the request
     * code back.
     */
    public static final int GET_USER_CACHE = 0X100;

    public  static final String PASSWORD = "password";
    private static final String PUSHTOKEN = "pushToken";

    public  static final String STATUS = "status";

    private static final String TOKEN = "token";

    public  static final String USERNAME = "userName";
    /**
     * The same instance is reused: each Load overwrites its fields and hands out this one object.
     */
    private UserHougePrivacy privacy = new UserHougePrivacy();
    public UserHougePrivacy getPrivacy() {
        return privacy;
    }
    /**
     * It must be non-null, because Load always posts to it, including when Load is called directly
     * rather than through execute.
     */
    private final Handler handler;
    private static final int User = 0X100;
    public  static final String USER_CONTEXT = "PrivaVo";

    public UserPrivacyHougeModule(Handler handler) {
        this.handler = handler;
    }

    public UserHougePrivacy Load() {
        // Missing keys default to the empty string, so after clear or on first run every field is
        // empty rather than null.
        SharedPreferences preferences = App.getInstance().getSharedPreferences(USER_CONTEXT, App.getInstance().MODE_PRIVATE);
        privacy.setUserName(preferences.getString(USERNAME, ""));
        privacy.setPassword(preferences.getString(PASSWORD, ""));
        privacy.setId(preferences.getString(ID, ""));
        privacy.setCreateDate(preferences.getString(CREATEDATE, ""));
        privacy.setMid(preferences.getString(MID, ""));
        privacy.setStatus(preferences.getString(STATUS, ""));
        privacy.setToken(preferences.getString(TOKEN, ""));
        privacy.setPushToken(preferences.getString(PUSHTOKEN, ""));

        privacy.setName(preferences.getString(NAME, ""));
        privacy.setAddress(preferences.getString(ADDRESS, ""));
        privacy.setHouseId(preferences.getString(HOUSEID, ""));
        privacy.setLat(preferences.getString(LAT, ""));
        privacy.setLng(preferences.getString(LNG, ""));
        privacy.setDelflag(preferences.getString(DELFLAG, ""));


        // Through doInBackground the message is posted from the worker thread and delivered on the
        // handler's looper; there the returned object is discarded.
        Message message = new Message();
        message.obj = privacy;
        message.what = User;
        handler.sendMessage(message);
        return privacy;
    }

    @Override
    protected Object doInBackground(Object... objects) {
        // objects[0] must be an Integer action code; an unknown code does nothing.
        int act = (int) objects[0];
        switch (act) {
            case CLEAR_USER_CACHE:
                clear();
                break;
            case GET_USER_CACHE:
                Load();
                break;
        }
        return null;
    }

    private void clear() {
        SharedPreferences preferences = App.getInstance().getSharedPreferences(USER_CONTEXT, App.getInstance().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // The keys are overwritten with empty strings rather than removed, and Load reads these
        // the same way as missing keys.
        editor.putString(USERNAME, "");
        editor.putString(PASSWORD, "");
        editor.putString(ID, "");
        editor.putString(CREATEDATE, "");
        editor.putString(MID, "");
        editor.putString(STATUS, "");
        editor.putString(TOKEN, "");
        editor.putString(PUSHTOKEN, "");

        editor.putString(NAME, "");
        editor.putString(ADDRESS, "");
        editor.putString(HOUSEID, "");
        editor.putString(LAT, "");
        editor.putString(LNG, "");
        editor.putString(DELFLAG, "");
        // apply updates the in-memory copy at once and writes to disk later, so a Load straight
        // after this sees the cleared values.
        editor.apply();
    }


    /**
     * @param u_n    帐号
     * @param uPass  密码
     * @param u_id
     * @param u_date
     * @param mid
     * @param status
     * @param token
     * @param push_token
     * @MethodName:save
     * @Description:存储用户信息
     */
    public void save(String u_n, String uPass, String u_id, String u_date, String mid, String status, String token, String push_token,
                     String name, String address, String houseId, String lat, String lng, String delflag) {
        SharedPreferences preferences = App.getInstance().getSharedPreferences(USER_CONTEXT, App.getInstance().MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // A field is written only when it is non-empty, so null or "" keeps the value stored
        // before; a save that carries only a new token changes TOKEN and leaves the other fields
        // as they were.
        if (!TextUtils.isEmpty(u_n))
            editor.putString(USERNAME, u_n);
        // The password is not kept on the device: the saved token signs the courier in again.
        editor.remove(PASSWORD);
        if (!TextUtils.isEmpty(u_id))
            editor.putString(ID, u_id);
        if (!TextUtils.isEmpty(u_date))
            editor.putString(CREATEDATE, u_date);
        if (!TextUtils.isEmpty(mid))
            editor.putString(MID, mid);
        if (!TextUtils.isEmpty(status))
            editor.putString(STATUS, status);
        if (!TextUtils.isEmpty(token))
            editor.putString(TOKEN, token);
        if (!TextUtils.isEmpty(push_token))
            editor.putString(PUSHTOKEN, push_token);


        if (!TextUtils.isEmpty(name))
            editor.putString(NAME, name);
        if (!TextUtils.isEmpty(address))
            editor.putString(ADDRESS, address);
        if (!TextUtils.isEmpty(houseId))
            editor.putString(HOUSEID, houseId);
        if (!TextUtils.isEmpty(lat))
            editor.putString(LAT, lat);
        if (!TextUtils.isEmpty(lng))
            editor.putString(LNG, lng);
        if (!TextUtils.isEmpty(delflag))
            editor.putString(DELFLAG, delflag);

        // Nothing here notifies the handler, so a caller who needs the new values must call Load.
        editor.apply();
    }
}
