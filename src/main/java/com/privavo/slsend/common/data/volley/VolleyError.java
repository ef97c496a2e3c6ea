package com.privavo.slsend.common.data.volley;

/**
 * The app's request error: Volley's error with the server's result code beside it.
 */
public class VolleyError extends com.android.volley.VolleyError {
    /**
     * Stays 0 until setCode is called; from() never sets it.
     */
    private int code;

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Turns a failure that Volley reports into the app's error of the same kind, with its message
     * and cause.
     */
    public static VolleyError from(com.android.volley.VolleyError error) {
        // Subclasses map to their parent's kind here, for example NoConnectionError becomes
        // NetworkError.
        if (error instanceof com.android.volley.TimeoutError) {
            return new TimeoutError(error.getMessage(), error.getCause());
        } else if (error instanceof com.android.volley.ServerError) {
            return new ServerError(error.getMessage(), error.getCause());
        } else if (error instanceof com.android.volley.NetworkError) {
            return new NetworkError(error.getMessage(), error.getCause());
        } else if (error instanceof com.android.volley.ParseError) {
            return new ParseError(error.getMessage(), error.getCause());
        }
        // Any other failure, such as an auth failure, becomes a plain VolleyError. Only message
        // and cause carry over, never the network response.
        return new VolleyError(error.getMessage(), error.getCause());
    }
}
