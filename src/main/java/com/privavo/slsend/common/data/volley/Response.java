package com.privavo.slsend.common.data.volley;

/**
 * The callbacks of a request: the answer, or the app's own error.
 */
public class Response {
    public interface Listener<T> {
        void onResponse(T response);
    }

    /**
     * Receives the app's error, already converted by VolleyError.from.
     */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
