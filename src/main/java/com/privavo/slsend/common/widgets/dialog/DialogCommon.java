/*
 * A confirm dialog built from dialog_common with the Dialog style. The setters return the dialog
 * so calls can be chained, and setDialogClick routes both buttons to one DialogClick. The buttons
 * do not close the dialog themselves; each callback receives the dialog so it can dismiss it.
 */
package com.privavo.slsend.common.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.privavo.slsend.R;

/**
 * A confirm dialog: optional title, a message and two buttons.
 */
public class DialogCommon extends Dialog {
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final TextView tvOk;
    private final TextView tvCancel;

    public DialogCommon(Context context) {
        // setContentView must come before the findViewById calls, or the lookups return null.
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_common);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
        tvOk = findViewById(R.id.tv_ok);
        tvCancel = findViewById(R.id.tv_cancel);
    }

    public DialogCommon setMessage(String message) {
        tvMessage.setText(message);
        return this;
    }

    public DialogCommon setTitle(String title) {
        tvTitle.setText(title);
        // The title view becomes visible only once a title is set; the layout decides how it
        // starts.
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Calling this again replaces both button texts and both listeners.
     */
    public DialogCommon setDialogClick(String okText, String cancelText, final DialogClick click) {
        tvOk.setText(okText);
        tvCancel.setText(cancelText);
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.okClick(DialogCommon.this);
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click.cancelClick(DialogCommon.this);
            }
        });
        return this;
    }

    public interface DialogClick {
        void okClick(DialogCommon dialog);

        void cancelClick(DialogCommon dialog);
    }
}
