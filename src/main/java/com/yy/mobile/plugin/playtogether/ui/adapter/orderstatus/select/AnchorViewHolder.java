/*
 * Displays one anchor card and, when it is tapped, opens a dialog whose confirm action sends an
 * order action for that anchor to LiveGuestOrderCore. The constructor looks up the child views
 * once and sets the avatar's height to the item width supplied by the adapter. bind stores the
 * anchor in the holder, and the click handlers read that stored field. A recycled holder therefore
 * acts on whichever anchor it was last bound to.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.orderstatus.select;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.image.RoundConerImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.ui.dialog.SelectAnchorDialog;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.plugin.playtogether.ui.widget.payonelobby.OrderPlanLabelView;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ICoreManagerBase;

public class AnchorViewHolder extends RecyclerView.ViewHolder {
    private RoundConerImageView avatar;
    private TextView nameText;
    private UserSexView sexView;
    private OrderPlanLabelView labelView;
    private LinearLayout ratingContainer;
    private TextView ratingText;
    private ImageView newIcon;
    private OrderDetailInfo anchor;

    public AnchorViewHolder(View itemView, int itemWidth) {
        super(itemView);
        newIcon = (ImageView) itemView.findViewById(R.id.item_orderstatus_select_icon_new);
        avatar = (RoundConerImageView) itemView.findViewById(R.id.item_orderstatus_select_anchor_icon);
        avatar.setRoundConerRadius(com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil.dpToPx(itemView.getContext(), 5.0F));
        ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
        // The avatar's height follows the width the adapter computed from the screen, so the image
        // grows and shrinks with the column.
        layoutParams.height = itemWidth;
        avatar.setLayoutParams(layoutParams);
        nameText = (TextView) itemView.findViewById(R.id.item_orderstatus_select_anchor_name);
        sexView = (UserSexView) itemView.findViewById(R.id.item_orderstatus_select_anchor_sex);
        labelView = (OrderPlanLabelView) itemView.findViewById(R.id.item_orderstatus_select_label);
        ratingContainer = (LinearLayout) itemView.findViewById(R.id.item_orderstatus_select_rating_container);
        ratingText = (TextView) itemView.findViewById(R.id.item_orderstatus_select_rating);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAnchor();
            }
        });
    }

    private void chooseAnchor() {
        // Before the first bind the anchor is null: the dialog still opens, with a null image URL
        // and a price of 0, and confirming sends nothing.
        String anchorUrl = (anchor == null) ? null : anchor.description;
        long price = (anchor == null) ? 0 : anchor.price;
        SelectAnchorDialog.show(itemView.getContext(), price, anchorUrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The anchor field is read again when the confirm button is pressed, so the order
                // uses whatever anchor the holder holds at that moment.
                if (anchor != null) {
                    OrderSubmitInfo submitInfo = new OrderSubmitInfo();
                    submitInfo.orderUid = anchor.orderId;
                    // The price is wrapped in a Uint32 for the flags field, and the type is fixed
                    // at 0.
                    submitInfo.flags = new Uint32(anchor.price);
                    submitInfo.type = 0;
                    ICoreManagerBase.getCore(LiveGuestOrderCore.class).sendOrderAction(submitInfo);
                }
            }
        });
    }

    public void bind(OrderDetailInfo anchor) {
        // A null anchor leaves every view, and the anchor stored by the previous bind, unchanged.
        if (anchor != null) {
            this.anchor = anchor;
            ImageLoaderUtil.loadImage(this.avatar, anchor.description, R.drawable.plugin_playtogether_default_avatar_new_default);
            nameText.setText(this.anchor.title);
            sexView.setRankAndLevel(this.anchor.rank, this.anchor.level);
            boolean isNew = this.anchor.isNew();
            // The raw score is divided by ten; for example, 47 becomes 4.7.
            float serviceScore = this.anchor.getScore() / 10.0f;
            bindRating(serviceScore);
            bindNewIcon(isNew);
            labelView.setLabels(anchor.getTags());
        }
    }

    private void bindRating(float rating) {
        // A zero or negative score hides the whole rating block. Any positive score is shown as
        // text, for example "4.7".
        if (rating <= 0) {
            ratingContainer.setVisibility(View.GONE);
        } else {
            ratingContainer.setVisibility(View.VISIBLE);
            ratingText.setText(String.valueOf(rating));
        }
    }

    private void bindNewIcon(boolean show) {
        // The icon is hidden with GONE rather than INVISIBLE, so it takes no space in the layout.
        if (show) {
            newIcon.setVisibility(View.VISIBLE);
        } else {
            newIcon.setVisibility(View.GONE);
        }
    }
}
