/*
 * The app's counterpart of Volley's network error, built by VolleyError.from with the original
 * message and cause.
 */
package com.privavo.slsend.common.data.volley;

public class NetworkError extends VolleyError {
    public NetworkError() {
    }

    public NetworkError(String message, Throwable cause) {
        super(message, cause);
    }
}
