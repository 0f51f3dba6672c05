/*
 * Refund request screen: reasons from PlayTogetherConfig become radio buttons, and submit sends
 * the checked button's text through AnchorImgsCore.applyRefund. The replies arrive as
 * AnchorOrderEvents on this activity, which BaseActivity puts on the event bus. A success reply
 * for another order id is ignored. Result 0 shows a confirmation toast and finishes the page; any
 * other result shows the server message. The failure event carries no order id, so each failure
 * toast shows whatever order it concerns.
 */
package com.yy.mobile.plugin.playtogether.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.BindView;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfig;
import com.yy.mobile.plugin.playtogether.core.config.RefundReasonConfig;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.ui.activity.BaseActivity;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.util.ListUtils;

import java.util.List;

/**
 * The guest asks for a refund of an order: one of the configured refund reasons is picked and sent
 * with the order id. The order detail and the order list take the reply themselves; this page
 * closes once the request is accepted.
 */
public class ApplyRefundActivity extends BaseActivity {
    /**
     * Intent extra key for the order id; a launch without the extra reads the id as 0.
     */
    private static final String ORDER_ID = "OrderId";

    @BindView(R.id.apply_refund_reasons)
    RadioGroup mReasonGroup;
    @BindView(R.id.apply_refund_submit)
    Button mSubmitButton;

    private long orderId;

    public static void startApplyRefund(Context context, long orderId) {
        Intent intent = new Intent(context, ApplyRefundActivity.class);
        intent.putExtra(ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_refund);
        navBar.setTitlte(getString(R.string.payone_refund_title));
        orderId = getIntent().getLongExtra(ORDER_ID, 0);

        List<RefundReasonConfig.RefundReason> reasons = ICoreManagerBase.getCore(PlayTogetherConfig.class).getRefundReasons();
        // With no reasons configured the group stays empty, so every submit ends at the choose
        // prompt.
        if (!ListUtils.isEmpty(reasons)) {
            for (RefundReasonConfig.RefundReason reason : reasons) {
                // The buttons get no explicit id; RadioGroup gives its children generated ids when
                // they are added, and that is what getCheckedRadioButtonId and the findViewById
                // lookup depend on.
                RadioButton button = new RadioButton(this);
                button.setText(reason.title);
                mReasonGroup.addView(button);
            }
        }
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the id is -1, and findViewById returns null for it; the
                // next check catches that case.
                RadioButton checked = mReasonGroup.findViewById(mReasonGroup.getCheckedRadioButtonId());
                if (checked == null) {
                    CustomToast.makeText(ApplyRefundActivity.this, getString(R.string.payone_refund_choose), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The reason is sent as its displayed title text, not as an index.
                ICoreManagerBase.getCore(AnchorImgsCore.class).applyRefund(orderId, checked.getText().toString());
            }
        });
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onUserRefundReqSuccess(long orderId, int result, String msg) {
        // Success replies can belong to other orders, so only the one for this page's order id
        // acts.
        if (this.orderId != orderId) {
            return;
        }
        if (result == 0) {
            CustomToast.makeTextWithIcon(this, R.drawable.ico_comment_sub, "已提交", 2000).show();
            finish();
        } else {
            CustomToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onUserRefundReqFailed(String msg) {
        CustomToast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
