/*
 * Shows a confirm dialog for sending a truth question again and, on OK, reopens the question popup
 * for the order that was accepted when show ran. The order and the top activity are read once, up
 * front. The OK listener captures that order and the token, so a change of accepted order
 * afterwards does not reach a dialog already on screen.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.app.Activity;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderManager;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion.TruthQuestionComponent;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

/**
 * The anchor asks the boss to ask again: on confirm the question popup opens again for the
 * current order, with the question's token.
 */
public class ReSendTruthQuestionDialog {

    public static void show(final String token) {
        final LiveGuestOrderManager.OrderEntry order = LiveGuestOrderManager.getCurrentAcceptedOrder();
        Activity activity = ActivityHelper.getTopActivity();
        // Without an accepted order there is nothing to resend for, and without a top activity no
        // dialog can be shown, so either case returns with nothing shown.
        if (order == null || activity == null) {
            return;
        }
        new DialogLinkManager(activity).showOkCancelDialog(activity.getString(R.string.payone_truth_resend),
                activity.getString(R.string.payone_truth_resend_ok), activity.getString(R.string.payone_cancel),
                true, true, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOk() {
                        TruthQuestionComponent.showSendQuestion(order.orderId, order.categoryId, token);
                    }
                });
    }
}
