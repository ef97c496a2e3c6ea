/*
 * The system bar tint library's manager under the app's package, built from an activity and adding
 * nothing.
 */
package com.privavo.slsend.common.widgets;

import android.app.Activity;

public class SystemBarTintManager extends com.readystatesoftware.systembartint.SystemBarTintManager {
    public SystemBarTintManager(Activity activity) {
        super(activity);
    }
}
