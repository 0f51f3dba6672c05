/*
 * Popup content view that inflates dialog_grab_redbag into itself and finds its child views once.
 * The owner then fills in the anchor's avatar and nickname, wires the close and grab clicks,
 * enables the grab button or switches to the not-grabbed state. The view keeps no state beyond its
 * child references, so the owner drives every change.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.coupon;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.PackNotify2ChannelRespProto;

public class GrabRedBagView extends FrameLayout {
    private ImageView closeButton;
    private CircleImageView anchorAvatarView;
    private YYTextView anchorNickView;
    private YYTextView notGrabView;
    private YYButton grabButton;

    public GrabRedBagView(@NonNull Context context) {
        this(context, null);
    }

    public GrabRedBagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Passes -1 as defStyleAttr to the three-argument constructor, so every constructor
        // inflates and finds views the same way.
        this(context, attrs, -1);
    }

    /**
     * With attachToRoot true, the layout's views become children of this FrameLayout, which
     * initViews then searches.
     */
    public GrabRedBagView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dialog_grab_redbag, this, true);
        initViews();
    }

    /**
     * A field stays null if the layout lacks that id, and the setter using it would then throw.
     */
    private void initViews() {
        closeButton = findViewById(R.id.dialog_coupon_redbag_close);
        anchorAvatarView = findViewById(R.id.dialog_coupon_redbag_anchorhead);
        anchorNickView = findViewById(R.id.dialog_grab_redbag_anchornick);
        notGrabView = findViewById(R.id.dialog_grab_redbag_notgrab);
        grabButton = findViewById(R.id.dialog_grab_redbag_grabbtn);
    }

    /**
     * A null proto changes nothing; otherwise only its avatar and name are used.
     */
    public void setPackInfo(PackNotify2ChannelRespProto rsp) {
        if (rsp != null) {
            setAnchorInfo(rsp.anchorAvatar, rsp.anchorName);
        }
    }

    public void setAnchorInfo(String anchorAvatarUrl, String anchorName) {
        // 604111168: default image resource id
        ImageLoaderUtil.loadImage(anchorAvatarView, anchorAvatarUrl, 604111168);
        anchorNickView.setText(anchorName);
    }

    public void setCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setGrabClickListener(OnClickListener listener) {
        grabButton.setOnClickListener(listener);
    }

    public void setGrabBtnEnable(boolean enable) {
        grabButton.setEnabled(enable);
    }

    /**
     * A one-way switch: nothing in this class makes the grab button visible again.
     */
    public void showNotGrabbed() {
        grabButton.setVisibility(View.GONE);
        notGrabView.setVisibility(View.VISIBLE);
    }
}
