/*
 * The app's counterpart of Volley's timeout error, built by VolleyError.from with the original
 * message and cause.
 */
package com.privavo.slsend.common.data.volley;

public class TimeoutError extends VolleyError {
    public TimeoutError() {
    }

    public TimeoutError(String message, Throwable cause) {
        super(message, cause);
    }
}
