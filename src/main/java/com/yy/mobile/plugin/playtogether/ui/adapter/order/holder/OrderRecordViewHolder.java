/*
 * Shows one order row and reacts to taps on it. The constructor looks up the child views and
 * installs the comment, refund and replay listeners once; bind stores the current OrderDetail,
 * fills the row from the seller's or the buyer's side, and attaches avatar and row listeners that
 * capture the seller flag. All listeners read the orderDetail field at tap time, so after the
 * holder is recycled they act on whichever order was bound last, and they do nothing before the
 * first bind.
 */
package com.yy.mobile.plugin.playtogether.ui.adapter.order.holder;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.activity.order.OrderDetailActivity;
import com.yy.mobile.plugin.playtogether.ui.dialog.OrderCommentDialog;
import com.yy.mobile.plugin.playtogether.ui.widget.payonelobby.OrderStatusView;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;

import java.text.SimpleDateFormat;

public class OrderRecordViewHolder extends RecyclerView.ViewHolder {

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView statusView;
    private TextView timeView;
    private TextView contentView;
    private TextView chargeView;
    private OrderStatusView orderStatusView;
    private RelativeLayout replayContainer;
    private TextView replayView;
    private View spinnerView;

    /**
     * Order last passed to bind; read by every click listener, and null until the first non-null
     * bind.
     */
    private OrderDetail orderDetail;

    public OrderRecordViewHolder(final View itemView) {
        super(itemView);

        avatarView = (CircleImageView)itemView.findViewById(R.id.item_myrecordlist_headicon);
        nameView = (TextView)itemView.findViewById(R.id.item_myrecordlist_username);
        statusView = (TextView)itemView.findViewById(R.id.item_myrecordlist_status);
        timeView =(TextView)itemView.findViewById(R.id.item_myrecordlist_createtime);
        contentView = (TextView)itemView.findViewById(R.id.item_myrecordlist_ordercontent);
        chargeView = (TextView)itemView.findViewById(R.id.item_myrecordlist_ordercharge);
        orderStatusView = (OrderStatusView)itemView.findViewById(R.id.item_myorderlist_orderstatus);
        replayContainer = (RelativeLayout)itemView.findViewById(R.id.item_myrecordlist_orderreplaycontainer);
        replayView = (TextView)itemView.findViewById(R.id.item_myrecordlist_orderreplay);
        spinnerView = itemView.findViewById(R.id.item_myrecordlist_spinner);
        orderStatusView.commentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // show is given the FragmentActivity, so taps from any other kind of context do
                // nothing.
                if (orderDetail != null && view.getContext() != null && view.getContext() instanceof FragmentActivity) {
                    new OrderCommentDialog.Builder().setOrderDetail(orderDetail)
                                               .setIsFromLiveroom(false).build()
                                               .show(((FragmentActivity)view.getContext()));
                }
            }
        });

        orderStatusView.agreeRefundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderDetail != null) {
                    // Shows a progress dialog and asks AnchorImgsCore to confirm the refund with 1
                    // for agree; the refuse button sends 0, the same value
                    // MyOrderAdapter.updateRefundResult treats as rejected.
                    ICoreManagerBase.getCore(IDialogLinkManagerCore.class)
                            .getDialogLinkManager().showProgressDialog("正在操作...");
                    ICoreManagerBase.getCore(AnchorImgsCore.class).confirmRefund(orderDetail.id, 1);
                }
            }
        });

        orderStatusView.refuseRefundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderDetail != null) {
                    ICoreManagerBase.getCore(IDialogLinkManagerCore.class)
                            .getDialogLinkManager().showProgressDialog("正在操作...");
                    ICoreManagerBase.getCore(AnchorImgsCore.class).confirmRefund(orderDetail.id, 0);
                }
            }
        });

        replayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderDetail != null && view.getContext() != null && view.getContext() instanceof Activity) {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                            .navTo((Activity)view.getContext(), orderDetail.getReplayAction());
                }
            }
        });
    }

    public void bind(OrderDetail detail, boolean isSeller) {
        // A null order is ignored, so the row keeps whatever an earlier bind showed.
        if (detail == null) {
            return;
        }

        orderDetail = detail;
        if (isSeller) {
            bindSellerView(detail);
        } else {
            bindBuyerView(detail);
        }

        // Listeners are set again on every bind so that they capture this bind's seller flag.
        bindClickListeners(isSeller);
    }

    /**
     * The seller side shows the buyer's avatar and name and the full total.
     */
    private void bindSellerView(OrderDetail detail) {
        ImageLoaderUtil.loadImage(avatarView, detail.userAvarter, R.drawable.defaultpic);
        nameView.setText(detail.userNickName);
        chargeView.setText(detail.total + " Y币");
        timeView.setText(formatTime(detail.createTime, null));
        contentView.setText(detail.getOrderContent());
        // A commented order whose commentType is 2 is shown as finished; the change is written
        // into the OrderDetail itself, so it stays on that object after binding.
        if (detail.status == OrderStatusView.OrderStatus.COMMENTED.getStatus() && detail.commentType == 2) {
            detail.status = OrderStatusView.OrderStatus.FINISHED.getStatus();
        }

        // A null status clears only the status text; visibilities stay as an earlier bind left
        // them.
        OrderStatusView.OrderStatus orderStatus = orderStatusView.updateStatus(detail, true);
        if (orderStatus == null) {
            statusView.setText("");
        } else {
            nameView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);

            statusView.setTextColor(itemView.getResources().getColor(orderStatus.getColorRes()));
            statusView.setText(orderStatus.getDescription(true, true));

            // Sellers never see the replay entry; the spinner takes its place.
            replayContainer.setVisibility(View.GONE);
            spinnerView.setVisibility(View.VISIBLE);
        }
    }

    private void bindBuyerView(OrderDetail detail) {
        ImageLoaderUtil.loadImage(avatarView, detail.anchorAvarter, R.drawable.defaultpic);
        nameView.setText(detail.anchorNickName);
        // The buyer side shows the anchor's avatar and name and the amount from getRealPay instead
        // of the total.
        chargeView.setText(detail.getRealPay() + " Y币");
        timeView.setText(formatTime(detail.createTime, null));
        contentView.setText(detail.getOrderContent());

        OrderStatusView.OrderStatus orderStatus = orderStatusView.updateStatus(detail, false);
        if (orderStatus == null) {
            statusView.setText("");
        } else {
            // A refunded order with an aid of 0 hides the avatar and name and shows fixed text
            // saying nobody accepted the order and it was refunded.
            if (orderDetail.aid != 0 || orderStatus != OrderStatusView.OrderStatus.REFUNDED) {
                nameView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.VISIBLE);

                statusView.setTextColor(itemView.getResources().getColor(orderStatus.getColorRes()));
                statusView.setText(orderStatus.getDescription(true, true));
            } else {
                statusView.setTextColor(itemView.getResources().getColor(OrderStatusView.OrderStatus.REFUNDED.getColorRes()));
                statusView.setText("无人接单，已退款");
                avatarView.setVisibility(View.GONE);
                nameView.setVisibility(View.GONE);
            }

            // The replay entry replaces the spinner only when the order has a replay action, which
            // is what the replay click listener navigates to.
            if (!TextUtils.isEmpty(detail.getReplayAction())) {
                replayContainer.setVisibility(View.VISIBLE);
                spinnerView.setVisibility(View.GONE);
            } else {
                replayContainer.setVisibility(View.GONE);
                spinnerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindClickListeners(final boolean isSeller) {
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing while aid is 0 or less; otherwise a seller opens the profile of
                // uid and a buyer opens the profile of aid.
                if (orderDetail != null && orderDetail.aid > 0) {
                    long anchorId = isSeller ? orderDetail.uid : orderDetail.aid;
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                            .toAnchorInfo(itemView.getContext(), anchorId);
                }
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (orderDetail != null) {
                    // The order is passed to OrderDetailActivity as JSON, together with the seller
                    // flag.
                    OrderDetailActivity.startWithOrderDetail(itemView.getContext(), JsonParser.toJson(orderDetail), isSeller);
                }
            }
        });
    }

    /**
     * A null or empty pattern falls back to month, day, hour and minute; SimpleDateFormat accepts
     * the long millisecond value as a Number and uses the default locale and time zone.
     */
    private String formatTime(long time, String pattern) {
        String formatString = pattern;
        if (TextUtils.isEmpty(formatString)) {
            formatString = "MM月dd日  HH：mm";
        }

        return new SimpleDateFormat(formatString).format(time);
    }
}
