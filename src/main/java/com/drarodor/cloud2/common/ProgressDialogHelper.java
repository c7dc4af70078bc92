/*
 * Shows one cancelable progress dialog at a time, forwards a user cancel to the caller's listener,
 * and hides the dialog on dismiss.
 */
package com.drarodor.cloud2.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressDialogHelper {
    private ProgressDialog dialog;

    public interface DialogCancelListener {
        void cancel();
    }

    public void show(Context context, String message, final DialogCancelListener listener) {
        // Hides any dialog this helper is still showing before creating the new one.
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // The listener must not be null when a cancel happens, or this throws.
                listener.cancel();
            }
        });
        dialog.show();
    }

    public void dismiss() {
        // Does nothing when show was never called or the dialog is already hidden.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
