/*
 * Shows the parameters of an order being created (anchor count, category, sex filter and order
 * count) over a radar animation, floating cover images and a 60-second countdown. The values come
 * from the arguments in onViewCreated, through public setters that can also be called later. This
 * component registers itself with ICoreManagerBase in onViewCreated and unregisters in
 * onDestroyView, so updateLeftReceiveTime receives countdown events between those two calls. The
 * cancel button only broadcasts an event; the screen does not close itself.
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
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.ui.widget.floatcover.FloatCoverImagesView;
import com.yy.mobile.plugin.playtogether.ui.widget.floatcover.FloatCoverAdapter;
import com.yy.mobile.plugin.playtogether.ui.widget.radar.RadarLayout;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.plugin.playtogether.ui.widget.radar.RoundProgressBar;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

public class OrderStatusRadarFragment extends Component {

    Unbinder mUnbinder;
    @BindView(R.id.fragment_titlebar)
    SimpleRightTextTitleBar mFragmentTitle;
    @BindView(R.id.fragment_orderstatus_radar_radar)
    RadarLayout mRadarLayout;
    @BindView(R.id.fragment_orderstatus_radar_loading)
    RoundProgressBar mRadarProgress;
    @BindView(R.id.fragment_orderstatus_radar_anchorcount)
    TextView mAnchorcountTv;
    @BindView(R.id.fragment_orderstatus_type)
    TextView mOrderstatusTypeTv;
    @BindView(R.id.fragment_orderstatus_sex)
    TextView mOrderstatusSexTv;
    @BindView(R.id.fragment_orderstatus_count)
    TextView mOrderstatusCountTv;
    @BindView(R.id.fragment_orderstatus_radar_floatcovers)
    FloatCoverImagesView mFloatCoverImagesView;

    /**
     * Argument keys must match the ones read in onViewCreated.
     */
    public static OrderStatusRadarFragment newInstance(int anchorCount, String orderType, int sex, int orderCount) {
        Bundle bundle = new Bundle();
        bundle.putInt("anchorcount", anchorCount);
        bundle.putString("category", orderType);
        bundle.putInt("sex", sex);
        bundle.putInt("num", orderCount);
        OrderStatusRadarFragment fragment = new OrderStatusRadarFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_orderstatus_radar, container, false);
        mUnbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for core events; the client is removed again in onDestroyView before the views
        // are unbound.
        ICoreManagerBase.addClient(this);
        setupTitleBar();
        if (mRadarLayout != null && !mRadarLayout.isStarted()) {
            mRadarLayout.start();
        }

        Bundle bundle = getArguments();
        setAnchorCount(bundle.getInt("anchorcount", 0));
        // Without a sex argument the ALL value is used, which shows the all-sexes label.
        setSex(bundle.getInt("sex", UserSexView.UserSex.ALL.getSex()));
        setCategory(bundle.getString("category"));
        // Order count defaults to 0 when the argument is absent.
        setOrderCount(bundle.getInt("num"));

        mRadarProgress.setProgressChangedListener(new RoundProgressBar.OnProgressTextListener() {
            @Override
            public String formatProgress(int progress) {
                // Same countdown as the appoint screen: 20 seconds elapsed shows "40".
                return "" + (60 - progress);
            }
        });
        // The adapter is set before floating starts; onDestroyView stops the floating again.
        mFloatCoverImagesView.setAdapter(new FloatCoverAdapter());
        mFloatCoverImagesView.startFloat();
    }

    /**
     * Each setter checks its view for null, so a call before binding or after unbind does nothing.
     * Negative counts show as 0, e.g. -3 shows "0".
     */
    public void setAnchorCount(int count) {
        if (mAnchorcountTv != null) {
            count = count > 0 ? count : 0;
            mAnchorcountTv.setText(String.valueOf(count));
        }
    }

    public void setSex(int sex) {
        if (mOrderstatusSexTv != null) {
            // Only the WOMAN and MAN values get their own labels; any other value, including the
            // ALL default, shows the all label.
            if (sex == UserSexView.UserSex.WOMAN.getSex()) {
                mOrderstatusSexTv.setText("女");
            } else if (sex == UserSexView.UserSex.MAN.getSex()) {
                mOrderstatusSexTv.setText("男");
            } else {
                mOrderstatusSexTv.setText("全部");
            }
        }
    }

    /**
     * Shown as given, with no clamp, unlike the anchor count: -1 shows "-1".
     */
    public void setOrderCount(int count) {
        if (mOrderstatusCountTv != null) {
            mOrderstatusCountTv.setText(String.valueOf(count));
        }
    }

    public void setCategory(String content) {
        if (mOrderstatusTypeTv != null) {
            mOrderstatusTypeTv.setText(content);
        }
    }

    private void setupTitleBar() {
        mFragmentTitle.setLeftImage(0, false);

        mFragmentTitle.setTitlte(getString(R.string.payone_title_createorder));

        // Cancelling only notifies onCancelCreateOrderClick listeners.
        mFragmentTitle.setRightText(getString(R.string.payone_title_cancelorder), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICoreManagerBase.notifyClients(AnchorOrderEvents.class, "onCancelCreateOrderClick");
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The radar and floating are stopped and the client is removed before unbind clears these
        // fields.
        if (mRadarLayout != null) {
            mRadarLayout.stop();
        }
        if (mFloatCoverImagesView != null) {
            mFloatCoverImagesView.stopFloat();
        }
        ICoreManagerBase.removeClient(this);
        super.onDestroyView();
        mUnbinder.unbind();
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void updateLeftReceiveTime(int elapsedSeconds) {
        // Null once unbound; elapsed seconds drive the countdown text.
        if (mRadarProgress != null) {
            mRadarProgress.setProgress(elapsedSeconds);
        }
    }
}
