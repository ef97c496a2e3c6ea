/*
 * Lets the app's cache types be used where Volley's Cache and Cache.Entry are expected, adding
 * nothing.
 */
package com.privavo.slsend.common.data.volley;

public interface Cache extends com.android.volley.Cache {
    class Entry extends com.android.volley.Cache.Entry {
    }
}
