// Stand-in for the host app's DialogLinkManager: shows the host's standard dialogs on a screen and
// calls back.
package com.yy.mobile.ui.utils.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogLinkManager {
    private final Context context;
    private AlertDialog shown;
    private ProgressDialog progress;

    public DialogLinkManager(Context context) {
        this.context = context;
    }

    public void showOkCancelDialog(String message, String okText, String cancelText,
                                   OkCancelDialogListener listener) {
        showOkCancelDialog(message, okText, cancelText, true, true, listener);
    }

    public void showOkCancelDialog(String message, String okText, String cancelText, boolean cancelable,
                                   boolean canceledOnTouchOutside, final OkCancelDialogListener listener) {
        show(new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(okText, (d, which) -> listener.onOk())
                .setNegativeButton(cancelText, (d, which) -> listener.onCancel())
                .setCancelable(cancelable).create(), canceledOnTouchOutside);
    }

    public void showOkDialog(String message, OkDialogListener listener) {
        showOkDialog(message, context.getString(android.R.string.ok), true, true, listener);
    }

    public void showOkDialog(String message, String okText, boolean cancelable, boolean canceledOnTouchOutside,
                             final OkDialogListener listener) {
        show(new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(okText, (d, which) -> listener.onOk())
                .setCancelable(cancelable).create(), canceledOnTouchOutside);
    }

    public void showOkExitDialog(String title, CharSequence content, String okText, boolean cancelable,
                                 boolean canceledOnTouchOutside, final OkExitDialogListener listener) {
        show(new AlertDialog.Builder(context).setTitle(title).setMessage(content)
                .setPositiveButton(okText, (d, which) -> listener.onOk())
                .setOnCancelListener(d -> listener.onCancel())
                .setCancelable(cancelable).create(), canceledOnTouchOutside);
    }

    public void showProgressDialog(String message) {
        dismissProgressDialog();
        progress = new ProgressDialog(context);
        progress.setMessage(message);
        progress.show();
    }

    public void dismissProgressDialog() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    public void dismissDialog() {
        if (shown != null) {
            shown.dismiss();
            shown = null;
        }
        dismissProgressDialog();
    }

    /** Whether nothing of this manager is on screen, so that a popup may show. */
    public boolean canShowPopup() {
        return (shown == null || !shown.isShowing()) && progress == null;
    }

    private void show(AlertDialog dialog, boolean canceledOnTouchOutside) {
        dismissDialog();
        shown = dialog;
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public interface OkDialogListener {
        void onOk();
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
