/*
 * Renders one lobby banner row in one of two looks chosen from a LinkInfo: a new-user guide panel
 * or a full-width ad image. bind picks the branch. Each branch sets which of the two layouts is
 * visible, loads its content and replaces the row's click listener. A new-user click opens the
 * create-order popup after a login check. An ad click reports a stat and navigates to the target
 * carried by the account.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.lobby.viewholder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;

public class BannerViewHolder extends RecyclerView.ViewHolder {
    private RecycleImageView bannerImage;
    private RelativeLayout newUserLayout;
    private RecycleImageView newUserIcon;
    private TextView newUserTipText;
    private TextView newUserSubtitle;
    private LinearLayout newUserButton;

    public BannerViewHolder(View itemView) {
        super(itemView);
        bannerImage = (RecycleImageView) itemView.findViewById(R.id.item_lobby_banner_image);
        newUserLayout = (RelativeLayout) itemView.findViewById(R.id.item_lobby_banner_newuser);
        newUserIcon = (RecycleImageView) itemView.findViewById(R.id.item_lobby_newuserguide_icons);
        newUserTipText = (TextView) itemView.findViewById(R.id.item_lobby_newuserguide_tiptext);
        newUserSubtitle = (TextView) itemView.findViewById(R.id.item_lobby_newuserguide_subtitle);
        newUserButton = (LinearLayout) itemView.findViewById(R.id.item_lobby_newuserguide_btn);
    }

    /**
     * Identity wins when both identity and account are set. A null linkInfo, or one with neither
     * part, returns without touching visibility or the click listener, so the row keeps whatever
     * the previous bind left.
     */
    public void bind(LinkInfo linkInfo) {
        if (linkInfo != null) {
            if (linkInfo.identity != null) {
                //新人banner
                bindNewUserBanner(linkInfo.identity);
            } else if (linkInfo.account != null) {
                //广告
                bindAdBanner(linkInfo.account);
            }
        }
    }

    /**
     * Both visibilities are set explicitly because a recycled holder may arrive still showing the
     * ad image. The icon loads from identity.appKey, the tip text comes from appSecret and the
     * subtitle from openId.
     */
    private void bindNewUserBanner(@NonNull LinkInfo.Identity identity) {
        bannerImage.setVisibility(View.GONE);
        newUserLayout.setVisibility(View.VISIBLE);
        ImageLoaderUtil.loadImage(newUserIcon, identity.appKey);
        newUserTipText.setText(identity.appSecret);
        newUserSubtitle.setText(identity.openId);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openNewUserGuide(v);
            }
        });
    }

    /**
     * account is final so the listener can read it at click time. The image loads from
     * account.userName; a click reports userSex as the stat value and navigates to userAvatar.
     */
    private void bindAdBanner(@NonNull final LinkInfo.Account account) {
        newUserLayout.setVisibility(View.GONE);
        bannerImage.setVisibility(View.VISIBLE);
        ImageLoaderUtil.loadImage(bannerImage, account.userName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation needs an Activity, so a click from any other context does nothing,
                // not even the stat report.
                if (v.getContext() == null || !(v.getContext() instanceof Activity)) {
                    return;
                }
                PlayTogetherStat.report("51713","0055","key1",String.valueOf(account.userSex));
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).navTo((Activity) v.getContext(), account.userAvatar);
            }
        });
    }

    /**
     * Returns silently when the context is not a FragmentActivity or when
     * OrderPopupUtils.ensureLoggedIn returns false. The stat is reported only after both checks
     * pass, just before the popup opens.
     */
    private void openNewUserGuide(@NonNull View v) {
        if (v.getContext() == null || !(v.getContext() instanceof FragmentActivity)) {
            return;
        }
        if (!OrderPopupUtils.ensureLoggedIn()) {
            return;
        }
        PlayTogetherStat.report("0021");
        OrderPopupUtils.showCreateOrderPopupOnTop((FragmentActivity)v.getContext());
    }
}
