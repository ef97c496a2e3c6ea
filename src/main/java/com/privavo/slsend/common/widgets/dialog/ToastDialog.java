package com.privavo.slsend.common.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.privavo.slsend.R;

/**
 * A short message in a small dialog; the caller places, shows and dismisses it.
 */
public class ToastDialog extends Dialog {
    /**
     * Neither shown nor timed here; it stays until the caller dismisses it.
     */
    public ToastDialog(Context context, String message) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_toast);
        ((TextView) findViewById(R.id.tv_toast)).setText(message);
    }
}
