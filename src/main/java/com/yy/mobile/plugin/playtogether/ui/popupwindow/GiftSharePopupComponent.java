/*
 * Shows a centered share dialog for a share pack and an order id, so the user can share to one of
 * several platforms or copy the share text. showOnTopActivity puts both values into the fragment
 * arguments and shows the dialog as non-cancelable on the top activity. onViewCreated reads the
 * values back into fields that the click handlers depend on. Each share button reports a stat
 * event and then either builds a ShareRequest for the ShareApi from CoreApiManager or writes text
 * to the clipboard, and both paths then close the dialog.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.entity.SharePacks;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.share.ShareApi;
import com.yy.mobile.share.SharePlatform;
import com.yy.mobile.share.ShareRequest;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;

/**
 * 分享弹窗：分享到各平台或复制分享文案
 */
public class GiftSharePopupComponent extends BasePopupComponent {
    /**
     * Read from the arguments in onViewCreated. It stays null when no arguments were set, and then
     * sharing does nothing and copying writes an empty string.
     */
    private SharePacks sharePacks;
    /**
     * Passed to the share pack to build both the share URL and the copy text. It is 0 when the
     * arguments are missing.
     */
    private long orderId;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The base dialog gets no title, a transparent background so that the layout's own
        // background shows, the fullscreen flag, centered gravity, and a size that wraps its
        // content.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_gift_share, container, true);
        // Binding connects the @OnClick handlers below to the views inflated here, so the buttons
        // respond only after this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            // These keys must match the ones written in showOnTopActivity, or both fields keep
            // their defaults.
            sharePacks = (SharePacks) getArguments().getSerializable("sharepacks");
            orderId = getArguments().getLong("orderId");
        }
    }

    @OnClick(R.id.iv_gift_share_close)
    void onCloseButtonClick() {
        dismiss();
    }

    @OnClick(value = {R.id.iv_weibo, R.id.iv_wechat, R.id.iv_moments, R.id.iv_qq, R.id.iv_link})
    void onShareButtonClick(View v) {
        // Every case reports the same event, with key1 set to the button's position from 0 to 4,
        // and then runs its action. An id that matches no case does nothing.
        switch (v.getId()) {
            case R.id.iv_weibo:
                PlayTogetherStat.report("51713", "0027", "key1", "0");
                shareToPlatform(SharePlatform.Sina_Weibo);
                break;
            case R.id.iv_wechat:
                PlayTogetherStat.report("51713", "0027", "key1", "1");
                shareToPlatform(SharePlatform.Wechat);
                break;
            case R.id.iv_moments:
                PlayTogetherStat.report("51713", "0027", "key1", "2");
                shareToPlatform(SharePlatform.WechatMoments);
                break;
            case R.id.iv_qq:
                PlayTogetherStat.report("51713", "0027", "key1", "3");
                shareToPlatform(SharePlatform.QQ);
                break;
            case R.id.iv_link:
                PlayTogetherStat.report("51713", "0027", "key1", "4");
                copyShareTextToClipboard();
                break;
        }
    }

    private void copyShareTextToClipboard() {
        ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Without a share pack the clipboard is still overwritten, here with an empty string, so
        // anything the user had copied before is lost.
        if (sharePacks == null) {
            clipboardManager.setText("");
        } else {
            clipboardManager.setText(sharePacks.getShareCopyText(orderId));
        }
        dismiss();
        CustomToast.makeText(getContext(), "优惠已粘贴至剪切板,快分享给好友吧！", Toast.LENGTH_SHORT).show();
    }

    private void shareToPlatform(SharePlatform platform) {
        // With no share pack, no request is built and the dialog stays open. The user can still
        // close it with the close button.
        if (sharePacks != null) {
            ShareRequest request = new ShareRequest();
            // The same order-specific URL fills both titleUrl and url.
            String url = sharePacks.getShareUrl(orderId);
            YLog.info("GiftSharePopupComponent", "doShare,url:" + url);
            request.context = getContext();
            request.title = sharePacks.shareTitle;
            request.text = sharePacks.shareText;
            request.titleUrl = url;
            request.url = url;
            request.imagePath = null;
            request.showText = true;
            request.imageUrl = "http://cdn.example/guild/header/10001.jpg";
            // 通知栏图标的资源 id
            request.notificationIcon = 2130837704;
            request.plateform = platform;
            CoreApiManager.getInstance().getApi(ShareApi.class).showShare(getContext(), request);
            // The dialog closes only after the share UI has been requested, and only on the path
            // where a share pack exists.
            dismiss();
        }
    }

    public static void showOnTopActivity(@NonNull SharePacks sharePacks, long orderId) {
        FragmentActivity context = ActivityHelper.getTopActivity();
        // When there is no top activity, nothing is shown and the arguments are dropped.
        if (context != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("sharepacks", sharePacks);
            bundle.putLong("orderId", orderId);
            GiftSharePopupComponent fragment = new GiftSharePopupComponent();
            fragment.setArguments(bundle);
            // Non-cancelable, so neither back nor an outside tap closes it. Only the close button,
            // a share or a copy calls dismiss.
            fragment.setCancelable(false);
            fragment.show(context.getSupportFragmentManager(), "");
        }
    }
}
