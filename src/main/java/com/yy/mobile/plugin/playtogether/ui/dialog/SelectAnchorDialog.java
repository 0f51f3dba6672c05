/*
 * Shows a centered popup that pages through an anchor's images and asks the user to confirm or
 * cancel. The static show methods put the anchor id and a fallback image url into the fragment
 * arguments, and keep the confirm listener on the instance. Once the view exists, the pager starts
 * with the fallback url alone, and an image query for the id goes to AnchorImgsCore. The component
 * registers as a core client in onCreateView, so the matching success event can replace the
 * pager's list and the indicator count. It unregisters in onDestroyView.
 */
package com.yy.mobile.plugin.playtogether.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.RoundConerImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.plugin.playtogether.ui.widget.ViewpagerIndicatorView;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

public class SelectAnchorDialog extends BasePopupComponent {
    @BindView(R.id.dialog_orderstatus_select_title)
    TextView mTitleView;
    @BindView(R.id.dialog_orderstatus_select_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.dialog_orderstatus_select_pageindicator)
    ViewpagerIndicatorView mPageindicatorView;
    @BindView(R.id.dialog_orderstatus_select_cancel)
    TextView mCancelBtn;
    @BindView(R.id.dialog_orderstatus_select_confirm)
    TextView mConfirmBtn;

    /**
     * Set by showInActivity directly on the instance rather than through the arguments Bundle;
     * while it is null the confirm button does nothing.
     */
    private View.OnClickListener confirmListener;

    private AnchorImagePagerAdapter anchorAdapter;
    /**
     * Id of the outstanding image query; onQueryAnchorImgsSuccess ignores results for any other
     * id. Stays 0 until loadAnchorImages reads it from the arguments.
     */
    private long anchorId;

    /**
     * @param anchorUrl      若图集尚未获取到，先显示该图
     */
    public static void show(Context context, long anchorId, String anchorUrl,
                            View.OnClickListener confirmListener) {
        // A null context, or one that is not a FragmentActivity, is ignored and no dialog is
        // shown, since a support fragment manager is needed to show it.
        if (context != null && context instanceof FragmentActivity) {
            showInActivity((FragmentActivity) context, anchorId, anchorUrl, confirmListener);
        }
    }

    public static void showInActivity(FragmentActivity activity, long anchorId, String anchorUrl,
                                      View.OnClickListener confirmListener) {
        if (activity != null) {
            Bundle args = new Bundle();
            // Both values travel in the arguments so that setupViews and loadAnchorImages can read
            // them back after the view is built.
            args.putString(KEY_ANCHOR_URL, anchorUrl);
            args.putLong(KEY_ANCHOR_ID, anchorId);
            SelectAnchorDialog dialog = new SelectAnchorDialog();
            dialog.confirmListener = confirmListener;
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "");
        }
    }

    /**
     * Holds the ButterKnife binding made in onCreateView; released in onDestroyView.
     */
    Unbinder unbinder;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Transparent window background, so only the inflated layout's own drawing is visible
        // around the content.
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER);

        // Wrap-content size together with center gravity keeps the window as large as the layout
        // and centered on screen.
        dialog.getWindow().setLayout(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_orderstatus_select_anchor, container, false);

        unbinder = ButterKnife.bind(this, view);

        // Registering makes this instance receive CoreEvent callbacks such as
        // onQueryAnchorImgsSuccess; paired with removeClient in onDestroyView.
        ICoreManagerBase.addClient(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
    }

    private static final String KEY_ANCHOR_URL = "key_anchourl";
    private static final String KEY_ANCHOR_ID = "key_anchorId";
    /**
     * Order matters: the adapter is attached and seeded with the fallback url before the query is
     * sent. The pager therefore shows one page while waiting, and updateImageUrls can later keep
     * that url in front. The indicator starts at 1 to match that single page.
     */
    private void setupViews() {
        anchorAdapter = new AnchorImagePagerAdapter();
        mViewPager.setAdapter(anchorAdapter);
        String anchorUrl = getAnchorUrl();
        anchorAdapter.setInitialUrl(anchorUrl);

        mPageindicatorView.bindViewPager(mViewPager);
        mPageindicatorView.setCount(1);

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    // The dialog is dismissed before the listener runs, so the listener is called
                    // after the close has been requested.
                    dismiss();
                    confirmListener.onClick(v);
                }
            }
        });
        loadAnchorImages();
    }

    private String getAnchorUrl() {
        // Null when no arguments exist; the adapter still gets a one-page list holding a null url.
        return  getArguments() == null ? null : getArguments().getString(KEY_ANCHOR_URL);
    }

    private void loadAnchorImages() {
        if (getArguments() != null) {
            // Defaults to 0 when the key is missing; ids of 0 or above are queried, negative ones
            // are not.
            anchorId = getArguments().getLong(KEY_ANCHOR_ID, 0L);
            if (anchorId >= 0) {
                ICoreManagerBase.getCore(AnchorImgsCore.class)
                        .queryAnchorImgs(anchorId);
            }
        }
    }

    /**
     * @param sid        仅为该id返回结果时才更新界面
     */
    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onQueryAnchorImgsSuccess(long sid, List<String> photoUrls) {
        // Both null checks cover the event arriving before setupViews has built the adapter, or
        // after ButterKnife has cleared the bound views.
        if (sid == anchorId) {
            if (anchorAdapter != null) {
                // updateImageUrls inserts into photoUrls itself. With fallback A and result [B,
                // C], the list becomes [A, B, C] and the indicator below counts 3.
                anchorAdapter.updateImageUrls(photoUrls);
            }
            // Counted after the adapter has put the initial url in front of the list.
            if (mPageindicatorView != null) {
                mPageindicatorView.setCount(ListUtils.size(photoUrls));
            }
        }
    }

    @Override
    public void onDestroyView() {
        ICoreManagerBase.removeClient(this);
        super.onDestroyView();
        // Client removal comes before unbind, so callbacks are deregistered before the bound views
        // are cleared.
        unbinder.unbind();
    }

    /**
     * Pages over a list of image urls with one rounded image view per page. Each view is tagged
     * with its position so instantiateItem can reuse one still attached to the pager.
     */
    private class AnchorImagePagerAdapter extends PagerAdapter {
        private List<String> imageUrls;

        /**
         * Replaces any existing list with a single entry holding url, even a null url, giving a
         * page count of 1.
         */
        public void setInitialUrl(String url) {
            if (imageUrls == null) {
                imageUrls = new ArrayList<>();
            } else {
                imageUrls.clear();
            }
            imageUrls.add(url);
            notifyDataSetChanged();
        }

        public void updateImageUrls(List<String> newUrls) {
            // The current first url is put at the head of newUrls only when both lists are
            // non-empty and their first entries differ. For example, fallback A with result [A, B]
            // stays [A, B] and is not doubled. The given list object is changed and then kept as
            // the adapter's list. A null or empty result leaves zero pages.
            if (ListUtils.size(newUrls) > 0 && ListUtils.size(imageUrls) > 0
                    && !TextUtils.equals(imageUrls.get(0), newUrls.get(0))) {
                newUrls.add(0, imageUrls.get(0));
            }
            imageUrls = newUrls;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ListUtils.size(imageUrls);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page key returned by instantiateItem is the view itself.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A child already added under this position is reused instead of adding a second one.
            View view = findRecycledView(container, position);
            if (view == null) {
                // For a position past the end of the list no view is made, and null is returned as
                // the page key.
                if (ListUtils.size(imageUrls) > position) {
                    view = createImageView(container);
                    view.setTag(position);
                    container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

            if (view != null) {
                // The image is loaded on every call, including for a reused view, so a page kept
                // across updateImageUrls shows the url now at its position. The default poster is
                // passed as the placeholder.
                if (view instanceof RoundConerImageView) {
                    ImageLoaderUtil.loadImage((RecycleImageView) view,
                            imageUrls.get(position), R.drawable.play_together_default_poster);
                }
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        private View findRecycledView(@NonNull ViewGroup container, int position) {
            View view = null;
            int childCount = container.getChildCount();
            // Scans children from last to first and returns the first whose Integer tag equals
            // position, or null if none does.
            for (int i = childCount - 1; i >= 0; i--) {
                View old = container.getChildAt(i);
                if ((Integer) old.getTag() == position) {
                    view = old;
                    break;
                }
            }
            return view;
        }

        private RoundConerImageView createImageView(ViewGroup container) {
            RoundConerImageView view = new RoundConerImageView(container.getContext());
            // Corner radius of 8dp, converted to pixels for the current screen density.
            view.setRoundConerRadius(DensityUtil.dpToPx(container.getContext(), 8.0F));
            return view;
        }
    }

}
