/*
 * Adapts Volley's string request to the app's listener types. The body string passes through
 * unchanged, and each failure is converted by VolleyError.from before it reaches the error
 * listener.
 */
package com.privavo.slsend.common.data.volley.toolbox;

import com.privavo.slsend.common.data.volley.Response;
import com.privavo.slsend.common.data.volley.VolleyError;

/**
 * Volley's string request, answering through the app's listeners.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {
    public StringRequest(int method, String url, final Response.Listener<String> listener,
                         final Response.ErrorListener errorListener) {
        super(method, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResponse(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // The converted error keeps Volley's message and cause; its code stays 0 because
                // nothing sets it here.
                errorListener.onErrorResponse(VolleyError.from(error));
            }
        });
    }
}
