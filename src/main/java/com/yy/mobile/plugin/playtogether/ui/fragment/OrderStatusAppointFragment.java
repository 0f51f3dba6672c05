/*
 * Shows a radar animation and a 60-second countdown while one order, whose id comes from the
 * arguments, waits for an anchor to accept it. The title bar's back and cancel buttons only
 * broadcast AnchorOrderEvents to other clients. The screen itself changes only in the @CoreEvent
 * handlers, which check the order id so that events for other orders are ignored. Acceptance and
 * timer end both clear the cancel text, after which only the tip and countdown change.
 */
package com.yy.mobile.plugin.playtogether.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.ui.widget.radar.RadarLayout;
import com.yy.mobile.plugin.playtogether.ui.widget.radar.RoundProgressBar;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

public class OrderStatusAppointFragment extends BaseLinkFragment {

    Unbinder mUnbinder;
    @BindView(R.id.fragment_orderstatus_appoint_title)
    SimpleRightTextTitleBar mFragmentTitle;
    @BindView(R.id.fragment_orderstatus_radar_radar)
    RadarLayout mRadarLayout;
    @BindView(R.id.fragment_orderstatus_radar_loading)
    RoundProgressBar mRadarProgress;
    @BindView(R.id.fragment_orderstatus_appoint_radar_text)
    TextView mTipTv;

    private long mOrderId;

    public static OrderStatusAppointFragment newInstance(long orderId) {
        Bundle bundle = new Bundle();
        bundle.putLong("orderId", orderId);
        OrderStatusAppointFragment fragment = new OrderStatusAppointFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orderstatus_appoint_radar, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order id the event handlers compare against; a missing argument reads as 0.
        mOrderId = getArguments().getLong("orderId");
        setupTitleBar();

        // shows the seconds left out of 60
        mRadarProgress.setProgressChangedListener(new RoundProgressBar.OnProgressTextListener() {
            @Override
            public String formatProgress(int progress) {
                // Progress is elapsed seconds, so 15 shows "45" and 60 shows "0".
                return String.valueOf(60 - progress);
            }
        });
        // Guarded by isStarted(), so start() is never called on a radar that is already running.
        if (mRadarLayout != null && !mRadarLayout.isStarted()) {
            mRadarLayout.start();
        }

        mTipTv.setText(getString(R.string.payone_orderstatus_appoint_waitreceive));
    }

    private void setupTitleBar() {
        mFragmentTitle.setLeftButton(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes 3 to onStatusBackClick listeners; the fragment itself does not navigate.
                ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onStatusBackClick", 3);
            }
        });

        mFragmentTitle.setTitlte(getString(R.string.payone_title_appointorder));

        mFragmentTitle.setRightText(getString(R.string.payone_title_cancelorder), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only notifies onCancelCreateOrderClick listeners.
                ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onCancelCreateOrderClick");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Stopped before super.onDestroyView and unbind, because ButterKnife's unbind sets
        // mRadarLayout to null.
        if (mRadarLayout != null) {
            mRadarLayout.stop();
        }
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorReceiveOrder(OrderDetailInfo orderDetailInfo) {
        // Events can arrive after onDestroyView, when ButterKnife's unbind has cleared the views.
        if (orderDetailInfo != null && orderDetailInfo.orderId == mOrderId && mTipTv != null) {
            // Empty text and a null listener leave no cancel action once this order has been
            // accepted.
            mFragmentTitle.setRightText("", null);
            mTipTv.setText(getString(R.string.payone_orderstatus_appoint_skipliveroom));
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void updateLeftReceiveTime(int elapsedSeconds) {
        // Null when the event arrives after unbind; elapsed seconds feed the countdown text set up
        // in onViewCreated.
        if (mRadarProgress != null) {
            mRadarProgress.setProgress(elapsedSeconds);
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onReceiveOrderTimerEnd(long orderId, int state) {
        if (orderId == mOrderId && mTipTv != null) {
            // Sets the bar to 60, which the formatter shows as "0".
            mRadarProgress.setProgress(60);
            mTipTv.setText(getString(R.string.payone_orderstatus_appoint_refuse));
            if (mFragmentTitle != null) {
                mFragmentTitle.setRightText("", null);
            }
        }
    }
}
