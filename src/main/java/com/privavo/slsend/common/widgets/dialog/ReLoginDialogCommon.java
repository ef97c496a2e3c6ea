/*
 * setDialogClick wraps the caller's ReLoginDialogCommon.DialogClick in a DialogCommon.DialogClick,
 * so callbacks receive this dialog typed as ReLoginDialogCommon. setMessage is overridden only to
 * return that type for chaining.
 */
package com.privavo.slsend.common.widgets.dialog;

import android.content.Context;

/**
 * The confirm dialog that asks to log in again; it can't be cancelled by touching outside.
 */
public class ReLoginDialogCommon extends DialogCommon {
    public ReLoginDialogCommon(Context context) {
        super(context);
        // The back key still cancels the dialog; only touches outside it are blocked.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public ReLoginDialogCommon setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    /**
     * This overloads DialogCommon.setDialogClick rather than overriding it, because the listener
     * type differs, so both methods remain callable.
     */
    public ReLoginDialogCommon setDialogClick(String okText, String cancelText, final DialogClick click) {
        super.setDialogClick(okText, cancelText, new DialogCommon.DialogClick() {
            @Override
            public void okClick(DialogCommon dialog) {
                click.okClick(ReLoginDialogCommon.this);
            }

            @Override
            public void cancelClick(DialogCommon dialog) {
                click.cancelClick(ReLoginDialogCommon.this);
            }
        });
        return this;
    }

    public interface DialogClick {
        void okClick(ReLoginDialogCommon dialog);

        void cancelClick(ReLoginDialogCommon dialog);
    }
}
