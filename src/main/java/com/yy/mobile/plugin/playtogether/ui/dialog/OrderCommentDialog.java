/*
 * Evaluation dialog made through its Builder, which carries the order and whether the dialog came
 * from the live room. While created, it is on the core event bus and acts only on
 * OrderEvaluateCallback replies for the Builder's order id: success toasts and dismisses, failure
 * toasts the message. A static field points at the last started instance and is cleared on dismiss
 * only while it still points at this one.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.protocol.OrderEvaluateCallback;
import com.yy.mobile.plugin.playtogether.ui.widget.CustomRatingBar;
import com.yy.mobile.ui.widget.toast.CustomToast;

/**
 * The order evaluation dialog: the guest picks the stars and writes a comment, and the evaluation
 * goes to the order module. It closes when the module accepts it. Only one shows at a time;
 * getShowingDialog is the one on screen, or null.
 */
public class OrderCommentDialog extends BaseDialog {
    /**
     * Set in onStart and cleared in onDismiss, so it holds a dialog only while that dialog is on
     * screen.
     */
    private static OrderCommentDialog showingDialog;

    private CustomRatingBar ratingBar;
    private EditText commentInput;

    public static OrderCommentDialog getShowingDialog() {
        return showingDialog;
    }

    public void show(FragmentActivity activity) {
        showInActivity(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so replies can still arrive between dismiss
        // and destroy; the getActivity checks in the handlers cover those late calls.
        ICoreManagerBase.addClient(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_order_comment, container, false);
        TextView titleView = (TextView) rootView.findViewById(R.id.order_comment_title);
        // Reading the builder here requires the dialog to have been made through Builder.build,
        // because getBuilder casts the inherited builder field.
        titleView.setText(getBuilder().isFromLiveroom ? R.string.payone_comment_title_liveroom : R.string.payone_comment_title);
        ratingBar = (CustomRatingBar) rootView.findViewById(R.id.order_comment_ratingbar);
        commentInput = (EditText) rootView.findViewById(R.id.order_comment_input);
        final View submitView = rootView.findViewById(R.id.order_comment_submit);
        // Nothing can be sent before at least one star is chosen.
        submitView.setEnabled(false);
        ratingBar.setOnStarValueChangedListener(new CustomRatingBar.OnStarValueChangedListener() {
            @Override
            public void onStarValueChanged(float value) {
                // Any positive value enables submit, so going back to 0 stars disables it again.
                submitView.setEnabled(value > 0);
            }
        });
        // The comment is sent as typed, empty allowed. The star value is cut to an int, so 35.5 is
        // sent as 35.
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stars go on the rating bar's 0-50 scale, the one OrderDetail.star keeps.
                ICoreManagerBase.getCore(AnchorImgsCore.class).evaluateOrder(getBuilder().orderDetail.id,
                        (int) ratingBar.getValue(), commentInput.getText().toString());
            }
        });
        return rootView;
    }

    /**
     * Throws ClassCastException if the dialog was built through a different Builder type.
     */
    private Builder getBuilder() {
        return (Builder) builder;
    }

    @CoreEvent(coreClientClass = OrderEvaluateCallback.class)
    public void onOrderEvaluateRspSuccess(long orderId, int stars) {
        // Only the reply for this dialog's order counts; getActivity is null once the fragment is
        // detached, and then neither the toast nor the dismiss runs.
        if (orderId == getBuilder().orderDetail.id && getActivity() != null) {
            CustomToast.makeText(getActivity(), "评价成功", Toast.LENGTH_SHORT).show();
            dismiss();
        }
    }

    @CoreEvent(coreClientClass = OrderEvaluateCallback.class)
    public void onOrderEvaluateRspFail(long orderId, String msg) {
        if (orderId == getBuilder().orderDetail.id && getActivity() != null) {
            CustomToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on every start, so after the dialog is restarted the field points here again.
        showingDialog = this;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The identity check keeps the dismiss of an older dialog from clearing a newer dialog's
        // reference.
        if (showingDialog == this) {
            showingDialog = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, so no reply reaches a destroyed dialog.
        ICoreManagerBase.removeClient(this);
        super.onDestroy();
    }

    public static class Builder extends BaseDialog.Builder {
        /**
         * Read by onCreateView and the reply handlers; it must be set before the dialog shows,
         * because both dereference it without a null check.
         */
        private OrderDetail orderDetail;
        private boolean isFromLiveroom;

        public Builder setOrderDetail(OrderDetail orderDetail) {
            this.orderDetail = orderDetail;
            return this;
        }

        /** From the live room, at the end of a service; otherwise from the order records. */
        public Builder setIsFromLiveroom(boolean isFromLiveroom) {
            this.isFromLiveroom = isFromLiveroom;
            return this;
        }

        public OrderCommentDialog build() {
            return build(OrderCommentDialog.class);
        }
    }
}
