/*
 * Sends the delivery person's account, order, location and version requests, one server endpoint
 * per method, and reports results through a Handler. Each method puts its string parameters in a
 * HashMap, usually with the login token read from App, and appends a path to a base URL constant.
 * It then hands both to NetRequest with the handler and two event ids and calls post or get. The
 * callback turns the response JSON into the object passed back. Login differs: it stores the
 * returned account fields, sets Constants.MID and the App token, and returns null. The
 * token-bearing calls then send that stored token.
 */
package com.privavo.slsend.common.data.mode.userModule;

import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.Constants;
import com.privavo.slsend.common.data.mode.NetRequest;
import com.privavo.slsend.common.data.mode.NetworkConstants;
import com.privavo.slsend.common.data.mode.UserPrivacyHougeModule;
import com.privavo.slsend.common.data.mode.VolleyModule;
import com.privavo.slsend.common.utils.GSONUtils;
import com.privavo.slsend.module.main.bean.OrderListBean;
import com.privavo.slsend.module.main.bean.UserInfoBean;
import com.privavo.slsend.module.splash.Welcome;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends VolleyModule to reuse its event ids and message helpers.
 */
public class UserModule extends VolleyModule {
    private static UserModule instance;

    /**
     * Created on first call and reused afterwards, so all callers share one instance.
     */
    public static UserModule getInstance() {
        if (instance == null) {
            instance = new UserModule();
        }
        return instance;
    }

    /**
     * 登录
     *
     * @param handler   回调
     * @param userName  账号
     * @param password  密码
     * @param pushToken 推送的token
     */
    public void loginSend(final Handler handler, String userName, String password, String pushToken) {
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("password", password);
        params.put("pushToken", pushToken);

        String url = NetworkConstants.HOUGE_URL + "sendPerson/login.do";
        // The two event ids inherited from VolleyModule go to NetRequest with the handler. Most
        // methods here use the same pair, so one handler can serve several of these calls.
        NetRequest netRequest = new NetRequest(handler, url, params, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                // Login results go to stored state, not to a returned object. onSuccess returns
                // null after the save.
                loginResponseHouge(json, handler);
                return null;
            }
        });
    }

    /**
     * 退出操作
     */
    public void logout(final Handler handler) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", App.getInstance().getToken());

        String url = NetworkConstants.HOUGE_URL + "sendPerson/exit.do";
        NetRequest netRequest = new NetRequest(handler, url, map, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                // optJSONObject gives null when resultCode is missing or is not a JSON object, so
                // the value handed back can be null.
                return json.optJSONObject("resultCode");
            }
        });

    }

    /**
     * 取消订单
     */
    public void doCancel(final Handler handler, String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", App.getInstance().getToken()); //登录token
        map.put("orderId", orderId); //订单id

        String url = NetworkConstants.HOUGE_URL + "order/doCancel.do";
        NetRequest netRequest = new NetRequest(handler, url, map, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                return json.optJSONObject("resultCode");
            }
        });
    }

    /**
     * 重新发起退款
     */
    public void doSendRefund(final Handler handler, String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", App.getInstance().getToken()); //登录token
        map.put("orderId", orderId); //订单id

        // Uses REFUND_URL as its base, unlike the other order calls, which use HOUGE_URL.
        String url = NetworkConstants.REFUND_URL + "refund/doSendRefund.do";
        NetRequest netRequest = new NetRequest(handler, url, map, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                return json.optJSONObject("resultCode");
            }
        });
    }

    /**
     * 其他订单捡回
     */
    public void doTakeOther(final Handler handler, String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", App.getInstance().getToken()); //登录token
        map.put("orderId", orderId); //订单id

        String url = NetworkConstants.HOUGE_URL + "order/doTakeOther.do";
        NetRequest netRequest = new NetRequest(handler, url, map, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                return json.optJSONObject("resultCode");
            }
        });
    }

    /**
     * 订单送达操作
     */
    public void orderDoShip(final Handler handler, String orderId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", App.getInstance().getToken());
        map.put("orderId", orderId);

        String url = NetworkConstants.HOUGE_URL + "order/doOver.do";
        NetRequest netRequest = new NetRequest(handler, url, map, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                // Returns true for any parsed response and ignores its content.
                return true;
            }
        });
    }

    /**
     * 打开 或 关闭接单
     */
    public void openAndCloseWork(final Handler handler, String status, String lng, String lat) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", App.getInstance().getToken());
        map.put("status", status);
        // Coordinates are sent as the strings passed in, with no parsing or range check.
        map.put("lng", lng);
        map.put("lat", lat);

        String url = NetworkConstants.HOUGE_URL + "sendPerson/isOpen.do";
        NetRequest netRequest = new NetRequest(handler, url, map, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                return json.optJSONObject("resultCode");
            }
        });
    }

    /**
     * 更新位置
     */
    public void updateXy(final Handler handler, String lng, String lat) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", App.getInstance().getToken());
        params.put("lng", lng);
        params.put("lat", lat);

        String url = NetworkConstants.HOUGE_URL + "sendPerson/updateXy.do";
        NetRequest netRequest = new NetRequest(handler, url, params, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                return json.optJSONObject("resultCode");
            }
        });
    }



    /**
     * 订单列表
     *
     * @param handler
     * @param pageSize
     * @param pageNumber
     * @param keyWords
     * @param status
     */
    public void getOrderList(final Handler handler, int pageSize, int pageNumber,
                             String keyWords, final String status) {
        HashMap<String, String> map = new HashMap<>();
        map.put("token", App.getInstance().getToken());
        // Paging values are sent as decimal strings, e.g. pageNumber 2 becomes "2".
        map.put("pageNumber", String.valueOf(pageNumber));
        map.put("pageSize", String.valueOf(pageSize));
        map.put("keyWords", keyWords);
        map.put("status", status);


        String url = NetworkConstants.HOUGE_URL + "order/list.do";
        NetRequest netRequest = new NetRequest(handler, url, map, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                // getString throws JSONException when resultCode is missing. An array value comes
                // back as its JSON text, which Gson then parses.
                String code = json.getString("resultCode");
                // The anonymous TypeToken subclass keeps the generic List<OrderListBean> type so
                // Gson can build typed elements.
                Type sType = new TypeToken<List<OrderListBean>>() {
                }.getType();
                return GSONUtils.parseJson(sType, code);
            }
        });
    }


    /**
     * 登录返回解析
     * @param json
     * @param handler
     */
    private void loginResponseHouge(JSONObject json, Handler handler) {
        // Each field defaults to "", so save always gets non-null strings, even when the response
        // has no resultCode object.
        String userName = "";//用户名
        String password = "";//用户密码
        String id = ""; //配送员的ID
        String createDate = "";//注册时间
        String mid = "";//店铺的ID
        String status = ""; //状态
        String token = "";
        String pushToken = "";
        String name = "";//配送员姓名
        String address = ""; //详细地址
        String houseId = "";
        String lat = "";
        String lng = "";
        String delflag = "";

        // When resultCode is absent or not an object, every field stays "" and an empty account is
        // still saved.
        JSONObject resultJsonObj = json.optJSONObject("resultCode");

        if (resultJsonObj != null) {
            userName = resultJsonObj.optString("userName");
            password = resultJsonObj.optString("password");
            id = resultJsonObj.optString("id");
            createDate = resultJsonObj.optString("createDate");
            mid = resultJsonObj.optString("mid");
            status = resultJsonObj.optString("status");
            token = resultJsonObj.optString("token");
            pushToken = resultJsonObj.optString("pushToken");
            name = resultJsonObj.optString("name");
            address = resultJsonObj.optString("address");
            houseId = resultJsonObj.optString("houseId");
            lat = resultJsonObj.optString("lat");
            lng = resultJsonObj.optString("lng");
            // optString returns "" for a missing key, so absent fields match the defaults above.
            delflag = resultJsonObj.optString("delflag");
        }

        //保存数据
        //创建个人 User Module 进行操作
        UserPrivacyHougeModule privacyHougeModule = new UserPrivacyHougeModule(handler);
        // The store is written before Load runs, and before MID and the token are updated.
        privacyHougeModule.save(userName, password, id, createDate, mid, status, token, pushToken, name, address, houseId, lat, lng, delflag);
        //获取操作
        privacyHougeModule.Load();

        //将mid进行保存
        Constants.MID = mid;

        //保存操作
        App.getInstance().setToken(token);
    }



    /**
     * 版本信息
     *
     * @param handler     通过handler通知
     * @param versionCode app的版本
     */
    public void checkVersion(final Handler handler, int versionCode) {
        String url = NetworkConstants.VERSION_URL + "version/check.do";

        HashMap<String, String> params = new HashMap<>();
        params.put("versionCode", String.valueOf(versionCode));
        // projectType is always sent as the fixed string "2", with only versionCode varying.
        params.put("projectType", "2");

        NetRequest netRequest = new NetRequest(handler, url, params, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                return json.optJSONObject("resultCode");
            }
        });

    }


    /**
     * 版本信息
     *
     * @param handler     通过handler通知
     * @param versionCode app的版本
     */
    public void checkVersionLogin(final Handler handler, int versionCode) {
        // Builds the same request and parses the result the same way as checkVersion.
        String url = NetworkConstants.VERSION_URL + "version/check.do";

        HashMap<String, String> params = new HashMap<>();
        params.put("versionCode", String.valueOf(versionCode));
        params.put("projectType", "2");

        NetRequest netRequest = new NetRequest(handler, url, params, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                return json.optJSONObject("resultCode");
            }
        });

    }



    /**
     * Fetches the user record and parses resultCode into a UserInfoBean with Gson. The result
     * comes back under the shared VolleyModule event ids.
     */
    public void getUserInfoMain(final Handler handler) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", App.getInstance().getToken());

        String url = NetworkConstants.HOUGE_URL + "sendPerson/getUser.do";
        NetRequest netRequest = new NetRequest(handler, url, params, NET_GETDATA_FORMAT_MSG, NET_GETDATA_ERROR);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                // getString throws JSONException if resultCode is missing, so Gson never gets null
                // here.
                String code = json.getString("resultCode");
                return GSONUtils.parseJson(UserInfoBean.class, code);
            }
        });
    }


    public void getUserInfo(final Handler handler) {


        HashMap<String, String> params = new HashMap<>();
        params.put("token", App.getInstance().getToken());

        String url = NetworkConstants.HOUGE_URL + "sendPerson/getUser.do";
        NetRequest netRequest = new NetRequest(handler, url, params,
                Welcome.SUCCESS, Welcome.FAILED);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject json) throws JSONException {
                String code = json.getString("resultCode");
                return GSONUtils.parseJson(UserInfoBean.class, code);
            }
        });
    }
}
