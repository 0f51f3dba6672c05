// Stand-in for the host app's DialogLinkManager: shows the host's standard dialogs on a screen and
// calls back.
package com.yy.mobile.ui.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class DialogLinkManager {
    private final Context context;
    private AlertDialog shown;

    public DialogLinkManager(Context context) {
        this.context = context;
    }

    public void showOkCancelDialog(String message, String okText, String cancelText, boolean cancelable,
                                   boolean canceledOnTouchOutside, final OkCancelDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(okText, (d, which) -> listener.onOk())
                .setNegativeButton(cancelText, (d, which) -> listener.onCancel())
                .setCancelable(cancelable).create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public void showOkExitDialog(String title, CharSequence content, String okText, boolean cancelable,
                                 boolean canceledOnTouchOutside, final OkExitDialogListener listener) {
        shown = new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(okText, (d, which) -> listener.onOk())
                .setOnCancelListener(d -> listener.onCancel())
                .setCancelable(cancelable).create();
        shown.setCanceledOnTouchOutside(canceledOnTouchOutside);
        shown.show();
    }

    public void dismiss() {
        if (shown != null) {
            shown.dismiss();
        }
    }

    public interface OkExitDialogListener {
        void onExit();

        void onOk();

        void onCancel();

        void onMessageClick();
    }

    public interface OkCancelDialogListener {
        void onCancel();

        void onOk();
    }
}
