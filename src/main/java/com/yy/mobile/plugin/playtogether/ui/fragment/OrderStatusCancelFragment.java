/*
 * Lists the cancel reasons from PlayTogetherConfig and leaves the choice to the adapter. On
 * confirm it shows a progress dialog and broadcasts the chosen reason's title to AnchorOrderEvents
 * clients. The fragment cancels nothing and navigates nowhere itself: back and confirm only notify
 * listeners. ButterKnife binds the views in onCreateView and unbinds them in onDestroyView, so the
 * bound fields are usable only between those two calls.
 */
package com.yy.mobile.plugin.playtogether.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfig;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.ui.adapter.orderstatus.CancelReasonAdapter;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.garvato.core.ICoreManagerBase;

/**
 * Cancelling an order being dispatched: the config's cancel reasons, one chosen, and the confirm
 * that sends it. Back returns to the screen the cancel came from.
 */
public class OrderStatusCancelFragment extends BaseLinkFragment {

    Unbinder mUnbinder;
    @BindView(R.id.fragment_orderstatus_cancel_title)
    SimpleRightTextTitleBar mFragmentTitle;
    @BindView(R.id.fragment_orderstatus_cancel_reasons)
    RecyclerView mReasonsView;

    /**
     * Created with the fragment, not with its view, so the adapter outlives a view recreation.
     * onViewCreated hands it the config's reasons again each time a view is made.
     */
    private final CancelReasonAdapter reasonAdapter = new CancelReasonAdapter();

    public static OrderStatusCancelFragment newInstance() {
        return new OrderStatusCancelFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orderstatus_cancel, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFragmentTitle.setLeftButton(R.drawable.payone_title_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The select-anchor screen sends 2 for this same event, so the value lets the back
                // handler tell which of the two status screens was left.
                ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onStatusBackClick", 1);
            }
        });
        mFragmentTitle.setTitlte(getString(R.string.payone_title_cancelorder));
        mReasonsView.setLayoutManager(new LinearLayoutManager(getContext()));
        mReasonsView.setAdapter(reasonAdapter);
        reasonAdapter.setReasons(ICoreManagerBase.getCore(PlayTogetherConfig.class).getCancelReasons());
    }

    @OnClick(R.id.fragment_orderstatus_cancel_confirm)
    void onConfirmClick() {
        ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager()
                .showProgressDialog(getString(R.string.payone_orderstatus_cancelling));
        // Nothing in this fragment dismisses the progress dialog. The title sent is whatever the
        // adapter reports as selected at the moment of the click.
        ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onConfirmCancelOrderClick", reasonAdapter.getSelectedTitle());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mUnbinder.unbind();
    }
}
