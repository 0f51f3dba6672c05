/*
 * Full-width popup, 90dp tall and anchored to the bottom, that offers two actions for an order:
 * entering lianmai and sending a truth question. The static show methods pass the order id, the
 * category id and the truth-open flag as arguments. onViewCreated reads them, sets up the buttons
 * and, when truth is open, asks TruthQuestionCore for the remaining count. The fragment registers
 * as a core client when its view is created and unregisters in onDestroyView, so its @CoreEvent
 * handlers can update or close it only while views are bound. A selected truth button means the
 * button cannot be used right now.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.yy.mobile.liveapi.payone.PayOneClient;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderManager;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.input.PlayTogetherTextFilter;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionCore;
import com.yy.mobile.plugin.playtogether.core.truthquestion.PayoneInteractClient;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiAuthExInfo;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

/**
 * 显示连麦和真心话
 */
public class PayoneInteractPopup extends BasePopupComponent {
    /**
     * Hidden, together with the divider, when the text check or a lianmai switch event says
     * lianmai is unavailable.
     */
    @BindView(R.id.payone_interact_lianmai)
    LinearLayout mInteractLianmaiBtn;
    /**
     * Divider between the two actions. It is visible only while both actions are shown.
     */
    @BindView(R.id.payone_interact_centerview)
    View mCenterView;
    @BindView(R.id.payone_interact_truth)
    LinearLayout mInteractTruthBtn;
    @BindView(R.id.payone_interact_truth_container)
    RelativeLayout mInteractTruthContainer;
    /**
     * Shows the remaining truth count. It is made visible only after a successful query with a
     * positive count.
     */
    @BindView(R.id.payone_interact_truthcount)
    TextView mInteractTruthCount;

    /**
     * These are filled from the arguments by readArguments and stay 0 or false when there are
     * none.
     */
    private long orderId;
    private int categoryId;
    /**
     * When false, the truth area is hidden and no remaining count is requested.
     */
    private boolean isTruthOpen;
    Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A full-screen, no-title theme is set as the base, and onCreateDialog then reshapes the
        // window into a bottom strip.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Unlike a non-cancelable dialog, a tap outside the 90dp strip closes this popup.
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent_color);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 90));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_payoneinteract_popup, container, false);
        unbinder = ButterKnife.bind(this, view);
        // Registering here, paired with removeClient in onDestroyView, lets the @CoreEvent methods
        // below run. Those methods touch the bound views, so registration must not outlive the
        // binding.
        ICoreManagerBase.addClient(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the arguments must be read before the buttons use isTruthOpen and before
        // the query uses orderId.
        readArguments();
        setupLianmaiButton();
        queryTruthRemain();
    }

    private void readArguments() {
        if (getArguments() != null) {
            orderId = getArguments().getLong("key_orderid");
            isTruthOpen = getArguments().getBoolean("key_istruthopen");
            categoryId = getArguments().getInt("key_categoryId");
        }
    }

    private void setupLianmaiButton() {
        // In landscape the divider is widened to 85dp, converted to pixels.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // 横屏时调整中间分隔宽度
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mCenterView.getLayoutParams();
            params.width = DensityUtil.dpToPx(getContext(), 85);
            mCenterView.setLayoutParams(params);
        }

        // The truth setup runs first. Either it or the lianmai check can hide the divider, so the
        // divider stays visible only when both actions are available.
        setupTruthButton();
        boolean isValid = ICoreManagerBase.getCore(PlayTogetherTextFilter.class).isValidText(null);
        if (isValid) {
            mInteractLianmaiBtn.setVisibility(View.VISIBLE);
        } else {
            mInteractLianmaiBtn.setVisibility(View.GONE);
            mCenterView.setVisibility(View.GONE);
        }
        mInteractLianmaiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayTogetherStat.report("0054");
                enterLianmai();
            }
        });
    }

    private void setupTruthButton() {
        if (isTruthOpen) {
            mInteractTruthContainer.setVisibility(View.VISIBLE);
            // The button starts selected, meaning unusable, until onQueryTruthRemainSuccess
            // reports a positive count.
            mInteractTruthBtn.setSelected(true);
            mInteractTruthBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PlayTogetherStat.report("0053");
                    // While the button is selected there are no remaining questions, or the count
                    // is not yet known, so a toast is shown instead of opening the question
                    // screen.
                    if (view.isSelected()) {
                        Toast.makeText(getContext(), getString(R.string.payone_interact_truth_off),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        TruthQuestionCore core = ICoreManagerBase.getCore(TruthQuestionCore.class);
                        // A previous question that is still pending blocks a new one until
                        // TruthQuestionCore reports the last question as empty.
                        if (!core.isLastQuestionEmpty()) {
                            Toast.makeText(getContext(), "正在等待主播回应，请勿重复发送", Toast.LENGTH_SHORT).show();
                        } else {
                            // The popup closes first so that the question screen replaces it. The
                            // order and category ids are passed along, with an empty string as the
                            // last argument.
                            dismiss();
                            TruthQuestionComponent.showFromActivity(getActivity(), orderId, categoryId, "");
                        }
                    }
                }
            });
        } else {
            mInteractTruthContainer.setVisibility(View.GONE);
            mCenterView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment unregisters before unbinding, so no core event reaches views that are
        // already released.
        ICoreManagerBase.removeClient(this);
        unbinder.unbind();
    }

    private void enterLianmai() {
        // Nothing happens unless ensureLoggedIn returns true.
        if ((OrderPopupUtils.ensureLoggedIn())) {
            ILianMaiCore lianmaiCore = ICoreManagerBase.getCore(ILianMaiCore.class);
            // When lianmai auth is restricted, a tip toast is shown and the popup stays open.
            if (lianmaiCore.isAuthRestricted()) {
                showTipToast(R.string.no_lianmai_auth_reason_2);
            } else {
                // Listeners on PayOneClient are asked to open the lianmai UI for this activity.
                // This is the only lianmai path that closes the popup.
                ICoreManagerBase.notifyClients(PayOneClient.class, "onShowLianMaiComponent", getActivity());
                dismiss();
            }
        }
    }

    private void queryTruthRemain() {
        if (isTruthOpen) {
            ICoreManagerBase.getCore(TruthQuestionCore.class).queryTruthRemain(orderId);
        }
    }

    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onQueryTruthRemainSuccess(long orderId, int remain) {
        // Results for other orders are ignored.
        if (this.orderId == orderId) {
            // A count of 0 or less goes through the failure handler. For example, remain 0 selects
            // the button and hides the count, while remain 3 unselects it and shows "3".
            if (remain <= 0) {
                onQueryTruthRemainFail(orderId, "remain time 0");
            } else {
                mInteractTruthBtn.setSelected(false);
                mInteractTruthCount.setText(String.valueOf(remain));
                mInteractTruthCount.setVisibility(View.VISIBLE);
            }

        }
    }

    @CoreEvent(coreClientClass = PayoneInteractClient.class)
    public void onQueryTruthRemainFail(long orderId, String errMsg) {
        if (this.orderId == orderId) {
            mInteractTruthBtn.setSelected(true);
            mInteractTruthCount.setVisibility(View.GONE);
        }
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStop(long orderId) {
        // Closes without checking the order id it receives.
        YLog.info("PayoneInteractPopup", "notifyServiceStop");
        dismiss();
    }

    @CoreEvent(coreClientClass = LiveGuestPlayTogetherStateClient.class)
    public void notifyServiceStatus(LiveGuestPlayTogetherStateProto stateProto) {
        // state 为 2 表示服务已停止
        if (stateProto != null && stateProto.state == 2) {
            YLog.info("PayoneInteractPopup", "notifyServiceStatus->stop");
            dismiss();
        }
    }

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onLianMaiSwitchChanged(boolean enableLianmai, LianMaiAuthExInfo authExInfo) {
        YLog.info("PayoneInteractPopup", "onLianMaiSwitchChanged->" + enableLianmai);
        // Lianmai is shown when it is enabled and the auth info is either missing or authorized.
        // The divider comes back only if TruthQuestionCore says truth is open, which is not the
        // same as the isTruthOpen argument.
        if (enableLianmai && (authExInfo == null || authExInfo.authorized)) {
            mInteractLianmaiBtn.setVisibility(View.VISIBLE);
            if (ICoreManagerBase.getCore(TruthQuestionCore.class).isOpen()) {
                mCenterView.setVisibility(View.VISIBLE);
            }
        } else {
            // If lianmai turns off while truth is open, only the lianmai half is hidden. If truth
            // is closed, no action would remain, so the popup closes.
            if (ICoreManagerBase.getCore(TruthQuestionCore.class).isOpen()) {
                mInteractLianmaiBtn.setVisibility(View.GONE);
                mCenterView.setVisibility(View.GONE);
            } else {
                dismiss();
            }
        }
    }

    public static void showInActivity(FragmentActivity activity, boolean isTruthOpen, long orderId, int categoryId) {
        // A null activity shows nothing. The popup keeps the default cancelable setting.
        if (activity != null) {
            Bundle bundle = new Bundle();
            bundle.putLong("key_orderid", orderId);
            bundle.putInt("key_categoryId", categoryId);
            bundle.putBoolean("key_istruthopen", isTruthOpen);
            PayoneInteractPopup fragment = new PayoneInteractPopup();
            fragment.setArguments(bundle);
            fragment.show(activity.getSupportFragmentManager(), "");
        }
    }

    public static void showOnTopActivity(boolean isTruthOpen, long orderId, int categoryId) {
        showInActivity(ActivityHelper.getTopActivity(), isTruthOpen, orderId, categoryId);
    }

    public static void showFromCurrentOrder(boolean isTruthOpen) {
        // Nothing is shown when there is no accepted order. Otherwise that order's id and category
        // id are used.
        LiveGuestOrderManager.OrderEntry entry = LiveGuestOrderManager.getCurrentAcceptedOrder();
        if (entry != null) {
            showOnTopActivity(isTruthOpen, entry.orderId, entry.categoryId);
        }
    }
}
