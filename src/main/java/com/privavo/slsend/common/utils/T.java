/*
 * Shows a long toast. It must run on a thread with a Looper, normally the main thread.
 */
package com.privavo.slsend.common.utils;

import android.content.Context;
import android.widget.Toast;

public class T {
    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
