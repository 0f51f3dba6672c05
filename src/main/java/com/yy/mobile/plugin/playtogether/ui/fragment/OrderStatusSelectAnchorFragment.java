/*
 * Shows the anchors who answered an order in a two-column grid, shows the time left to choose, and
 * turns back and cancel taps into AnchorOrderEvents notifications. Anchors come in from outside
 * through addAnchor, and the remaining time through the updateLeftSelectAnchorTime core event
 * handler. Neither needs the view to exist: the adapter is a field, and the time update checks for
 * an unbound text view.
 */
package com.yy.mobile.plugin.playtogether.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.yy.mobile.plugin.playtogether.ui.adapter.orderstatus.SelectAnchorAdapter;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

/**
 * The anchors who answered a quick order, newest first, with the time left to pick one.
 */
public class OrderStatusSelectAnchorFragment extends BaseLinkFragment {

    Unbinder mUnbinder;
    @BindView(R.id.fragment_orderstatus_select_title)
    SimpleRightTextTitleBar mFragmentTitle;
    @BindView(R.id.fragment_orderstatus_select_lefttime)
    TextView mLeftTimeTv;
    @BindView(R.id.fragment_orderstatus_select_anchors)
    RecyclerView mAnchorsView;

    /** Anchors may answer before the view exists; the adapter keeps them until it shows. */
    private final SelectAnchorAdapter anchorAdapter = new SelectAnchorAdapter();

    public static OrderStatusSelectAnchorFragment newInstance() {
        return new OrderStatusSelectAnchorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orderstatus_select_anchor, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFragmentTitle.setLeftButton(R.drawable.payone_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel screen sends 1 for this same event, so the value tells the back
                // handler which status screen was left.
                ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onStatusBackClick", 2);
            }
        });
        mFragmentTitle.setTitlte(getString(R.string.payone_title_selectanchor));
        mFragmentTitle.setRightText(getString(R.string.payone_title_cancelorder), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies listeners; this fragment neither cancels the order nor leaves the
                // screen itself.
                ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onCancelCreateOrderClick");
            }
        });
        // Two columns, so anchors fill the grid two to a row.
        mAnchorsView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        mAnchorsView.setAdapter(anchorAdapter);
    }

    public void addAnchor(OrderDetailInfo anchor) {
        // Goes straight to the adapter, so anchors added before onViewCreated attaches the adapter
        // are kept and appear once the grid shows.
        anchorAdapter.addAnchor(anchor);
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void updateLeftSelectAnchorTime(long total, int remain) {
        if (mLeftTimeTv != null) {
            mLeftTimeTv.setText(getString(R.string.payone_orderstatus_select_lefttime, remain));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }
}
