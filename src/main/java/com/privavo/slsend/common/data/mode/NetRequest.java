/*
 * Sends one HTTP call through the app's Volley request queue and reports the outcome to an Android
 * Handler. The constructor fixes the URL, adds source and mid to the caller's parameter map and
 * stores the success and failure what-codes; post, get, upLoad or upLoadFile then send the call.
 * Each response is parsed as JSON. A success code passes the object to the optional NetCallBack
 * and sends its result with the success code. Other codes, malformed JSON and network errors go
 * out with the failure code through the VolleyModule helpers.
 */
package com.privavo.slsend.common.data.mode;

import android.os.Handler;

import com.privavo.slsend.common.base.App;
import com.privavo.slsend.common.base.Constants;
import com.privavo.slsend.common.data.volley.RequestQueue;
import com.privavo.slsend.common.data.volley.Response;
import com.privavo.slsend.common.data.volley.VolleyError;
import com.privavo.slsend.common.data.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetRequest extends VolleyModule {
    public NetRequest(Handler handler, String url, HashMap<String, String> jsonRequest, int success, int faield) {
        this.handler = handler;
        // A URL containing http is used as given; any other value is a path appended to
        // NetworkConstants.HOUGE_URL, so "user/login" becomes HOUGE_URL + "user/login".
        if (url.contains("http")) {
            this.url = url;
        } else {
            this.url = NetworkConstants.HOUGE_URL + url;
        }

        this.jsonRequest = jsonRequest;
        // The map must be non-null and is changed in place, so the caller's own map also gains
        // these two entries.
        this.jsonRequest.put("source", "android");
        this.jsonRequest.put("mid", Constants.MID);

        this.success = success;
        this.faield = faield;
    }

    private Handler handler;
    private String url;
    private HashMap<String, String> jsonRequest;
    /**
     * These are the Handler what-codes for the outcome; the constructor always overwrites the
     * defaults.
     */
    private int success = -1;
    private int faield = -2;

    /**
     * @param callBack
     * @param httpType 0-Get
     *                 1-Post
     */
    private void request(final NetCallBack callBack, final int httpType) {
        RequestQueue requestQueue = App.getInstance().getRequestQueue();
        System.out.println("0321------>>>>" + url);
        // httpType goes straight through as the Volley method, where 0 is GET and 1 is POST;
        // getParams returns the same map as form parameters.
        StringRequest stringrequest = new StringRequest(httpType, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        JSONObject data = null;
                        try {
                            data = new JSONObject(s);
                            if (null != data) {
                                // A response whose code field is missing or null sends nothing to
                                // the handler.
                                if (!data.isNull("code")) {
                                    String code = data.optString("code");
                                    String message = data.optString("message");
                                    // Both strings count as success here, while the two upload
                                    // paths accept only 10000.
                                    if ("10000".equals(code) || code.equals("100000")) {
                                        if (null != callBack) {
                                            // Whatever onSuccess returns becomes the message
                                            // payload; a JSONException thrown by onSuccess is
                                            // caught below and reported as a format error.
                                            sendMessage(callBack.onSuccess(data), handler, success);
                                        } else {
                                            sendMessage(null, handler, success);
                                        }
                                    } else {
                                        sendCodeErrorMessage(Integer.valueOf(code), message, handler, faield);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // 返回Json格式错误信息
                            sendDataFormatErrorMessage(handler, faield);
                        }
                        if (data != null) {
                            System.out.println("0321------>>>1>" + data.optString("code"));
                            System.out.println("0321------>>>2>" + data.optString("message"));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Transport and HTTP errors are sent with the VolleyError itself as the payload.
                sendMessage(volleyError, handler, faield);
            }

        }) {
            @Override
            protected Map<String, String> getParams() {
                return jsonRequest;
            }
        };
        requestQueue.add(stringrequest);
    }

    /**
     * @param back post请求
     */
    public void post(NetCallBack back) {
        request(back, 1);
    }

    /**
     * @param back get请求
     */
    public void get(NetCallBack back) {
        // Each entry is appended as &key=value with only the value URL-encoded, in HashMap order;
        // then the first & becomes ?, so base + {a=1} gives base?a=1. The url field itself is
        // changed, so get should run once per instance.
        for (Map.Entry<String, String> entry : jsonRequest.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            url += "&" + key + "=" + getUTF8XMLString(value);
        }
        url = url.replaceFirst("&", "?");
        request(back, 0);// Get
    }

    /**
     * @param str 数据编码
     * @return
     */
    public String getUTF8XMLString(String str) {
        // A StringBuffer Object
        StringBuffer sb = new StringBuffer();
        sb.append(str);
        String xmString = "";
        String xmlUTF8 = "";
        try {
            // The bytes are turned back into a String with the platform default charset before
            // URLEncoder percent-encodes them, so "a b" becomes "a+b"; if the charset is rejected,
            // the empty string is returned.
            xmString = new String(sb.toString().getBytes("UTF-8"));
            xmlUTF8 = URLEncoder.encode(xmString, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return xmlUTF8;
    }

    /**
     * @param files
     * @param back
     * @Description:上传文件
     */
    public void upLoad(HashMap<String, String> files, final NetCallBack back) {
        // The multipart request is built by multipartEntity with the same URL and parameters;
        // unlike request(), only code 10000 counts as success here.
        multipartEntity(url, jsonRequest, files, new Response.Listener<String>() {
            JSONObject data = null;

            @Override
            public void onResponse(String s) {
                try {
                    data = new JSONObject(s);
                    if (null != data) {
                        if (!data.isNull("code")) {
                            String code = data.optString("code");
                            String message = data.optString("message");
                            if ("10000".equals(code)) {
                                if (null != back) {
                                    sendMessage(back.onSuccess(data), handler, success);
                                } else {
                                    sendMessage(null, handler, success);
                                }
                            } else {
                                sendCodeErrorMessage(Integer.valueOf(code), message, handler, faield);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 返回Json格式错误信息
                    sendDataFormatErrorMessage(handler, faield);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sendMessage(volleyError, handler, faield);
            }
        });
    }

    /**
     * @param files
     * @param back
     * @Description:上传文件
     */
    public void upLoadFile(HashMap<String, String> files, final NetCallBack back) {
        // Response handling is the same as in upLoad; only the VolleyModule builder differs.
        multipartEntitys(url, jsonRequest, files, new Response.Listener<String>() {
            JSONObject data = null;

            @Override
            public void onResponse(String s) {
                try {
                    data = new JSONObject(s);
                    if (null != data) {
                        if (!data.isNull("code")) {
                            String code = data.optString("code");
                            String message = data.optString("message");
                            if ("10000".equals(code)) {
                                if (null != back) {
                                    sendMessage(back.onSuccess(data), handler, success);
                                } else {
                                    sendMessage(null, handler, success);
                                }
                            } else {
                                sendCodeErrorMessage(Integer.valueOf(code), message, handler, faield);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 返回Json格式错误信息
                    sendDataFormatErrorMessage(handler, faield);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                sendMessage(volleyError, handler, faield);
            }
        });
    }

    public interface NetCallBack {
        /**
         * The returned object becomes obj of the success message; throwing JSONException turns the
         * outcome into a format-error message instead.
         */
        public Object onSuccess(JSONObject data) throws JSONException;
    }

}
