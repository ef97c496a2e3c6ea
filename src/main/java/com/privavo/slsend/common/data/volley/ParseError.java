/*
 * The app's counterpart of Volley's parse error, built by VolleyError.from with the original
 * message and cause.
 */
package com.privavo.slsend.common.data.volley;

public class ParseError extends VolleyError {
    public ParseError() {
    }

    public ParseError(String message, Throwable cause) {
        super(message, cause);
    }
}
