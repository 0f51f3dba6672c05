/*
 * Hosts the play-together order UI in a full-screen layout with two frames. The host-boss frame
 * gets a boss view fragment and a controller; the button frame gets an order button fragment, but
 * only for viewers who are not the anchor. onCreateView inflates and binds the views, registers
 * for core events and reads the "fromType" argument. onViewCreated then adds the fragments and
 * builds the controller, so the anchor and replay flags must already be set. Chat-input and
 * marquee events each set a flag, and the two flags together decide whether the host-boss frame
 * shows; onDestroyView releases the controller and unregisters.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.yy.mobile.memoryrecycle.views.YYFrameLayout;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

/**
 * A container of the play-together components: the guest boss view and the pay-one-boss controller.
 */
public class CreateOrderComponentContainer extends Component {

    private static final String TAG = "CreateOrderComponentContainer";

    @BindView(R.id.play_together_btn_component)
    YYFrameLayout playTogetherBtnComponent;

    @BindView(R.id.play_together_host_boss_component)
    YYFrameLayout playTogetherHostBossComponent;

    private View rootView;

    private GuestBossView guestBossView;
    /**
     * Guards against adding the button fragment twice; resetBossState clears it together with
     * guestBossView.
     */
    private boolean hasBtnViewAdded = false;

    private boolean isAnchor = false;
    private boolean isFromReplay = false;
    private boolean isChatInputShown = false;
    private boolean isRevenueMarqueShown = false;

    private PayOneBossController payOneBossController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YLog.info(TAG, "onCreateView");
        // The view is inflated without attaching so that its layout params can be forced to
        // MATCH_PARENT first; new params are built when the inflater supplied none.
        rootView = inflater.inflate(R.layout.live_create_order_component_structure, container, false);
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rootView.setLayoutParams(layoutParams);
        ButterKnife.bind(this, rootView);
        // Pairs with removeClient in onDestroyView; the @CoreEvent methods below receive events
        // only while this component is registered.
        ICoreManagerBase.addClient(this);
        resetBossState();
        YLog.info(TAG, "getArguments is null:" + (getArguments() == null));
        if (getArguments() != null) {
            YLog.info(TAG, "getArguments is null:" + getArguments().getInt("fromType", 1));
            // fromType 0 makes this an anchor and 3 a replay; a missing argument defaults to 1,
            // which leaves both flags false.
            isAnchor = getArguments().getInt("fromType", 1) == 0;
            isFromReplay = getArguments().getInt("fromType", 1) == 3;
        }
        return rootView;
    }

    private void resetBossState() {
        this.guestBossView = null;
        hasBtnViewAdded = false;
    }

    private void initPayOneBossController(View parent, Bundle savedInstanceState) {
        YLog.info(TAG, "initPayOneBossController, view is null:" + (parent == null));
        payOneBossController = new PayOneBossController();
        payOneBossController.setActivity(getActivity());
        // The cast requires the passed view to be a FrameLayout, or it throws ClassCastException.
        payOneBossController.init(getActivity(), (FrameLayout) parent, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has set isAnchor and isFromReplay, which decide which fragments
        // are added.
        this.addComponents();
        initPayOneBossController(this.rootView.findViewById(R.id.play_together_host_boss_component), savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (payOneBossController != null) {
            payOneBossController.release();
        }
        ICoreManagerBase.removeClient(this);
    }

    private void addComponents() {
        YLog.info(TAG, "addComponentsisFromReplay:" + isFromReplay);
        // Skips the transaction entirely once both the boss view and the button already exist.
        if (this.guestBossView == null || canAddBtnView()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (this.guestBossView == null) {
                if (isFromReplay) {
                    guestBossView = new ReplayGuestBossView();
                } else {
                    guestBossView = new GuestBossView();
                }
                // The boss view and the controller created afterwards both use the same host-boss
                // frame.
                transaction.add(R.id.play_together_host_boss_component, guestBossView);
            }
            // The guest's order button; the anchor takes orders from the anchor's own button.
            if (!isAnchor && canAddBtnView()) {
                transaction.add(R.id.play_together_btn_component, new PayOneView());
                hasBtnViewAdded = true;
            }
            YLog.info(TAG, "addComponents,isAnchor:" + isAnchor + ",canAddBtnView:" + canAddBtnView());
            // Unlike commit(), this does not throw if the activity has already saved its state;
            // the added fragments may then be missing after a restore.
            transaction.commitAllowingStateLoss();
        }
    }

    private boolean canAddBtnView() {
        return !this.hasBtnViewAdded;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // Depends on onViewCreated having created the controller; before that the field is null.
        payOneBossController.updateLayout();
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean open) {
        YLog.info(TAG, "onChatInputSwitch:" + open);
        isChatInputShown = open;
        updateHostBossVisibility();
    }

    @CoreEvent(coreClientClass = IPublicChatBroadcastClient.class)
    public void onShowRevenueMarque(boolean showRevenueMarque) {
        YLog.info(TAG, "onShowRevenueMarque:" + showRevenueMarque);
        isRevenueMarqueShown = showRevenueMarque;
        updateHostBossVisibility();
    }

    // The host boss area is hidden while the chat input or the revenue marquee is shown.
    void updateHostBossVisibility() {
        if (!isChatInputShown && !isRevenueMarqueShown) {
            // INVISIBLE rather than GONE keeps the frame's space, so surrounding views do not
            // shift when it hides.
            playTogetherHostBossComponent.setVisibility(View.VISIBLE);
        } else {
            playTogetherHostBossComponent.setVisibility(View.INVISIBLE);
        }
    }

}
