package com.privavo.slsend.common.data.volley;

/**
 * The app's request error: Volley's error with the server's result code beside it.
 */
public class VolleyError extends com.android.volley.VolleyError {
    private int code;

    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Turns a failure that Volley reports into the app's error of the same kind.
     */
    public static VolleyError from(com.android.volley.VolleyError error) {
        if (error instanceof com.android.volley.TimeoutError) {
            return new TimeoutError();
        } else if (error instanceof com.android.volley.ServerError) {
            return new ServerError();
        } else if (error instanceof com.android.volley.NetworkError) {
            return new NetworkError();
        } else if (error instanceof com.android.volley.ParseError) {
            return new ParseError();
        }
        return new VolleyError(error.getMessage());
    }
}
