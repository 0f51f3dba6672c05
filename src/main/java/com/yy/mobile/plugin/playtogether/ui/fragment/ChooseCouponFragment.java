/*
 * Presents a coupon list popup anchored to the bottom right, where the user picks one usable
 * coupon that is reported through CouponSelectListener. show passes the coupon response, the
 * preselected coupon and the window size through the arguments. onCreate reads the size before
 * onCreateDialog applies it, and onCreateView works out the preselected coupon before
 * onViewCreated builds the list. Usable coupons are listed first and unavailable ones after, each
 * marked selected when its id matches the selected coupon. A later usable-coupon core event
 * rebuilds the list from the new response.
 */
package com.yy.mobile.plugin.playtogether.ui.fragment;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UsableCouponClient;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.proto.UseCouponProto;
import com.yy.mobile.plugin.playtogether.ui.adapter.ChooseCouponListAdapter;
import com.yy.mobile.plugin.playtogether.ui.widget.HeaderFooterAdapter;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class ChooseCouponFragment extends BasePopupComponent {
    @BindView(R.id.rv_coupon_list)
    RecyclerView rvCoupons;
    @BindView(R.id.fragment_titlebar)
    SimpleRightTextTitleBar mFragmentTitle;

    Unbinder unbinder;

    private View rootView;
    /**
     * Response read from the arguments. Its coupons and unavailableCoupons feed the list, and its
     * coupon field can supply a default selection.
     */
    private UseCouponProto couponProto;
    private ChooseCouponListAdapter couponAdapter;
    private CouponSelectListener selectListener;

    /**
     * Items whose coupon id equals this coupon's id are shown as selected; it comes from the
     * arguments, or else from a response.
     */
    private CouponBean selectedCoupon;
    /**
     * Defaults until onCreate replaces them with the values from the arguments.
     */
    private int couponHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int couponWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    public static void show(FragmentManager manager, CouponBean selectedCoupon,
                            UseCouponProto unUsedCouponList, CouponSelectListener listener, int couponHeight,int couponWidth) {
        Bundle args = new Bundle();
        // Stored with putSerializable, so UseCouponProto and CouponBean must implement
        // Serializable to go into the Bundle.
        args.putSerializable("couponInfo", unUsedCouponList);
        args.putSerializable("selectedCoupon", selectedCoupon);
        args.putInt("couponHeight", couponHeight);
        args.putInt("couponWidth",couponWidth);
        ChooseCouponFragment chooseCouponFragment = new ChooseCouponFragment();
        chooseCouponFragment.setSelectListener(listener);
        chooseCouponFragment.setArguments(args);
        chooseCouponFragment.show(manager, "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here because onCreateDialog, which runs later, sizes the window from them;
        // arguments must be set, as show does.
        couponHeight = getArguments().getInt("couponHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
        couponWidth = getArguments().getInt("couponWidth",ViewGroup.LayoutParams.MATCH_PARENT);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_usable_coupon_list, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        ICoreManagerBase.addClient(this);

        initTitleBar();
        initCouponList();

        couponProto = (UseCouponProto) getArguments().getSerializable("couponInfo");

        selectedCoupon = (CouponBean) getArguments().getSerializable("selectedCoupon");
        // The response's own coupon becomes the default only when nothing was preselected and the
        // response result is 0. This must happen before onViewCreated, whose list build reads
        // selectedCoupon.
        if (selectedCoupon == null && couponProto != null && couponProto.coupon != null) {
            if (couponProto.result == 0) {
                selectedCoupon = couponProto.coupon;
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateCouponList(couponProto);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.bg_choose_coupon);

        // The fullscreen flag is set only in landscape; in portrait the window is left without it.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.getWindow().setGravity(Gravity.RIGHT | Gravity.BOTTOM);

        // A requested MATCH_PARENT height becomes WRAP_CONTENT, while width is used as given. For
        // example, height MATCH_PARENT with width 300 gives a window 300 pixels wide and as tall
        // as its content.
        dialog.getWindow().setLayout(
                couponWidth, couponHeight == ViewGroup.LayoutParams.MATCH_PARENT ? ViewGroup.LayoutParams.WRAP_CONTENT : couponHeight);
        return dialog;
    }

    private void updateCouponList(UseCouponProto couponProto) {
        // A null response, or one whose two lists are both empty, shows the empty-state image and
        // text instead of filling the adapter.
        if ((couponProto == null || ((ListUtils.isEmpty(couponProto.coupons) && ListUtils.isEmpty(couponProto.unavailableCoupons))))) {
            showNoData(R.drawable.ic_coupon_empty_hollow, R.string.fragment_coupon_no_available);
        } else {
            if (couponProto != null) {
                List<ChooseCouponListAdapter.CouponListItem> couponListItemData = new ArrayList<>();
                // Usable coupons come first and unavailable ones after, so adapter positions
                // follow that order.
                couponListItemData.addAll(buildCouponItems(couponProto.coupons, false));
                couponListItemData.addAll(buildCouponItems(couponProto.unavailableCoupons, true));

                couponAdapter.setData(couponListItemData);
            }
        }
    }

    private List<ChooseCouponListAdapter.CouponListItem> buildCouponItems(List<CouponBean> couponBeanList, boolean isUnavailable) {
        List<ChooseCouponListAdapter.CouponListItem> listItems = new ArrayList<>();
        if (!ListUtils.isEmpty(couponBeanList)) {
            // Each item is compared by id, so any coupon sharing the selected id is marked. With
            // no selected coupon, every item stays unselected.
            boolean isSelected = false;
            for (int i = 0; i < couponBeanList.size(); i++) {
                if (selectedCoupon != null) {
                    isSelected = couponBeanList.get(i).id == selectedCoupon.id;
                }
                listItems.add(
                        new ChooseCouponListAdapter.CouponListItem(couponBeanList.get(i), isSelected, isUnavailable));
            }
        }
        return listItems;
    }

    private void initCouponList() {
        couponAdapter = new ChooseCouponListAdapter(getContext());
        rvCoupons.setAdapter(couponAdapter);
        rvCoupons.setLayoutManager(new LinearLayoutManager(getContext()));
        couponAdapter.setOnItemClickListener(new HeaderFooterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's own data list, which holds the combined
                // usable and unavailable items.
                ChooseCouponListAdapter.CouponListItem listItem = couponAdapter.getData().get(position);
                // Taps on expired or unavailable coupons are ignored and leave the current
                // selection unchanged.
                if (listItem.coupon.isExpired() || listItem.unavailable) {
                    return;
                }

                listItem.selected = true;
                // Clears the flag on every item with a different id; items sharing the tapped id
                // keep theirs.
                for (int i = 0; i < couponAdapter.getData().size(); i++) {
                    if (couponAdapter.getData().get(i).coupon.id != listItem.coupon.id) {
                        couponAdapter.getData().get(i).selected = false;
                    }
                }
                couponAdapter.notifyDataSetChanged();
                // Without a listener the new selection is only redrawn, and the popup stays open.
                if (selectListener != null) {
                    selectListener.onCouponSelected(couponAdapter.getData().get(position).coupon);
                    dismiss();
                }
            }
        });
    }

    private void initTitleBar() {
        mFragmentTitle.setLeftButton(R.drawable.ic_back_alpha_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mFragmentTitle.setTitlte(getString(R.string.play_together_choose_coupon_title));
    }

    public interface CouponSelectListener {
        void onCouponSelected(CouponBean coupon);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        ICoreManagerBase.removeClient(this);
    }

    @CoreEvent(coreClientClass = UsableCouponClient.class)
    public void onGetUsableCoupon(UseCouponProto useCouponProto) {
        // As in onCreateView, the event's coupon is adopted only when none is selected yet, but
        // here the response result is not checked. The list is then rebuilt from this response,
        // replacing the one built from the arguments.
        if (selectedCoupon == null && useCouponProto != null && useCouponProto.coupon != null) {
            selectedCoupon = useCouponProto.coupon;
        }
        updateCouponList(useCouponProto);
    }

    public void setSelectListener(CouponSelectListener selectListener) {
        this.selectListener = selectListener;
    }
}
