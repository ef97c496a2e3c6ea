/*
 * The app's counterpart of Volley's server error, built by VolleyError.from with the original
 * message and cause.
 */
package com.privavo.slsend.common.data.volley;

public class ServerError extends VolleyError {
    public ServerError() {
    }

    public ServerError(String message, Throwable cause) {
        super(message, cause);
    }
}
