/*
 * Shows a prompt that offers to switch a pending order to a quick order. It has a confirm button
 * and a cancel button whose label counts down. Confirm marks the order as confirmed and broadcasts
 * an AnchorOrderEvents click. The result returns through onOrderReqResult, which opens the
 * quick-order status screen, offers a recharge, or reports failure. Cancel, from the button or as
 * an AnchorOrderEvents event, finishes the activity at once unless a confirmed request is still
 * waiting; in that case a later failure finishes it. The back button, the cancel button, and the
 * success and recharge results all stop the AnchorImgsCore countdown.
 */
package com.yy.mobile.plugin.playtogether.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderClient;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.data.CategoryListEvent;
import com.yy.mobile.plugin.playtogether.core.data.HallProtocols;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.activity.CreateOrderStatusActivity;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.protos.IEntProtocol;

public class OrderStatusSwitchToQucikFragment extends BaseLinkFragment {

    Unbinder unbinder;
    @BindView(R.id.switchorder_tipmsg)
    TextView mTipMsgView;
    @BindView(R.id.switchorder_cancel)
    Button mCancelBtn;
    @BindView(R.id.switchorder_confirm)
    Button mConfirmBtn;

    @BindView(R.id.switchorder_title)
    SimpleRightTextTitleBar mTitleBar;

    /**
     * Set by confirm and cleared when any order result arrives. While it is true,
     * cancelOrderTransition leaves the activity open.
     */
    private boolean orderConfirmed = false;
    /**
     * Set by any cancel and never cleared. Once it is set, a failed order result finishes the
     * activity instead of only showing a toast.
     */
    private boolean cancelRequested = false;


    /**
     * The bundle is empty, and nothing in this fragment reads its arguments.
     */
    public static OrderStatusSwitchToQucikFragment newInstance() {
        Bundle args = new Bundle();

        OrderStatusSwitchToQucikFragment fragment = new OrderStatusSwitchToQucikFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflates with the container's context rather than the supplied inflater. The bound
        // fields stay valid until unbind in onDestroyView.
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_orderstatus_switch, viewGroup, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Back stops the core countdown before finishing, so ticks stop arriving for a closed
        // screen.
        mTitleBar.setLeftButton(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ICoreManagerBase.getCore(AnchorImgsCore.class).stopOrderTransitionTimer();
                getActivity().finish();
            }
        });
        mTitleBar.setTitlte("陪我订单");

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancelOrderTransition does not stop the timer itself, so the button path stops
                // it first.
                ICoreManagerBase.getCore(AnchorImgsCore.class).stopOrderTransitionTimer();
                cancelOrderTransition();
            }
        });
        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayTogetherStat.report("0029");
                // The flag is set before notifying. A cancel that arrives while the request is out
                // then only records cancelRequested and keeps the screen open for the result.
                orderConfirmed = true;
                ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onOrderTransitionClick");
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void cancelOrderTransition() {
        cancelRequested = true;
        if (!orderConfirmed) {
            getActivity().finish();
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void updateLeftOrdertransitionTime(int total) {
        if (mCancelBtn != null) {
            mCancelBtn.setText(String.format(getString(R.string.payone_newuser_guide_cancel), total));
        }
    }

    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onqueryNewUserTip(HallProtocols.NewUserTip newUserTip) {
        // The tip is updated only for code 0, and only while the views are bound (see
        // updateLeftOrdertransitionTime). The string is rendered as HTML so markup in the
        // resource is applied.
        if (newUserTip != null && newUserTip.code == 0 && mTipMsgView != null) {
            mTipMsgView.setText(Html.fromHtml(getString(R.string.payone_switchorder_anchorcount, newUserTip.getTotal())));
        }
    }

    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onOrderReqResult(final OrderRspProto rsp, IEntProtocol protocol) {
        orderConfirmed = false;
        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager().dismissDialog();
        if (rsp == null) {
            showOrderFailed();
            return;
        }
        switch (rsp.result) {
            case 0: {
                // Success counts only when the request was a quick-order protocol, because the
                // quick order passed to the status screen is read from it. Any other protocol is
                // treated as a failure.
                if (protocol == null || !(protocol instanceof GuestOrderProtocols.OrderQuickProtocol)) {
                    showOrderFailed();
                } else {
                    hideOrderTransition();
                    final OrderQuickProto quickProto = ((GuestOrderProtocols.OrderQuickProtocol) protocol).quickOrder;
                    CreateOrderStatusActivity.startQuickStatus(getContext(), quickProto, rsp);
                    getActivity().finish();
                }
                break;
            }
            case 1: {
                hideOrderTransition();
                showRechargeDialog();
                break;
            }
            default: {
                showOrderFailed();
            }
        }
    }

    private void showOrderFailed() {
        // Always toasts. It finishes only if a cancel came in while the request was pending, which
        // makes the deferred cancel take effect.
        CustomToast.makeText(getActivity(), "派单失败了~", Toast.LENGTH_SHORT).show();
        if (cancelRequested) {
            getActivity().finish();
        }
    }

    private void hideOrderTransition() {
        ICoreManagerBase.getCore(AnchorImgsCore.class).stopOrderTransitionTimer();
    }

    private void showRechargeDialog() {
        // Both answers end the screen, except OK when the navigation API is missing: then OK
        // neither navigates nor finishes.
        new DialogLinkManager(getContext())
                .showOkCancelDialog(getString(R.string.create_order_pay_count_not_enough),
                        getString(R.string.create_order_recharge_confirm),
                        getString(R.string.create_order_recharge_cancel),
                        new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onOk() {
                                if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toRechargeActivity(
                                            getContext(), false);
                                    getActivity().finish();
                                }
                            }

                            @Override
                            public void onCancel() {
                                getActivity().finish();
                            }
                        });
    }
}
