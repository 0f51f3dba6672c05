package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.content.DialogInterface;

/**
 * The order evaluation dialog. Only one shows at a time; getShowingDialog is the one on screen, or
 * null.
 */
public class OrderCommentDialog extends BaseDialog {
    private static OrderCommentDialog showingDialog;

    public static OrderCommentDialog getShowingDialog() {
        return showingDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        showingDialog = this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (showingDialog == this) {
            showingDialog = null;
        }
        super.onDismiss(dialog);
    }
}
