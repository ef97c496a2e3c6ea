package com.privavo.slsend.common.utils;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

/**
 * One loading dialog per screen.
 */
public class ProgressDialogUtil {
    /**
     * Weak keys let a destroyed activity and its dialog be garbage-collected even if dismiss is
     * never called.
     */
    private static final WeakHashMap<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void showLoading(Activity activity) {
        // A second call for the same activity does nothing until dismiss removes its entry.
        if (activity.isFinishing() || dialogs.containsKey(activity)) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("加载中...");
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialogs.put(activity, dialog);
    }

    public static void dismiss(Activity activity) {
        // The entry is removed even if the dialog was already closed, so a later showLoading can
        // create a fresh one.
        ProgressDialog dialog = dialogs.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
