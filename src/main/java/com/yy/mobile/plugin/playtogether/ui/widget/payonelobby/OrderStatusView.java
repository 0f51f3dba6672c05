/*
 * Shows the status-dependent part of an order row: a rating, a waiting-for-comment note, a comment
 * button, or refund agree and refuse buttons. OrderStatus maps numeric status codes to texts and a
 * colour resource, and falls back to UNPAID for unknown codes. updateStatus resolves the order's
 * code, resets the children and reveals only the views that status needs. Statuses it does not
 * handle hide the whole view, and it does nothing when the code equals the last one applied.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.payonelobby;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.widget.CustomRatingBar;

/**
 * <p> 我的订单状态 View. </br>
 */
public class OrderStatusView extends RelativeLayout {

    /**
     * Codes are not contiguous: 1 to 3, then 11 to 20. The description and showDescription texts
     * differ only for FINISHED, COMMENTED and REFOUNDING.
     */
    public enum OrderStatus {
        UNPAID(1, "待付款", "待付款", R.color.payone_myorder_status_red),// 待付款
        PAYFAIED(2, "付款失败", "付款失败", R.color.payone_myorder_status_red),
        PAYFAILHANDLED(3, "付款失败处理成功", "付款失败处理成功", R.color.payone_myorder_status_gray),
        UNCONFIRMED(11, "待确认", "待确认", R.color.payone_myorder_status_red),
        UNGRAPPED(12, "待抢单", "待抢单", R.color.payone_myorder_status_red),
        UNSERVICED(13, "待服务", "待服务", R.color.payone_myorder_status_red),
        SERVICING(14, "服务中", "服务中", R.color.payone_myorder_status_red),
        HALFREFUNDED(15, "已退款（退一半）", "已退款（退一半）", R.color.payone_myorder_status_gray),
        REFUNDED(16, "已退款", "已退款", R.color.payone_myorder_status_gray),
        FINISHED(17, "已完成（待评价）", "已完成", R.color.payone_myorder_status_yellow),
        COMMENTED(18, "已完成（已评价）", "已完成", R.color.payone_myorder_status_yellow),
        REFOUNDING(19, "申请退款", "退款申请中", R.color.payone_myorder_status_red),
        REJECTED(20, "拒绝退款", "拒绝退款", R.color.payone_myorder_status_red);

        // 逻辑 code
        private int status;

        // 描述
        private String description;

        // 展示用描述
        private String showDescription;

        private int colorRes;

        OrderStatus(int status, String description, String showDescription, int colorRes) {
            this.status = status;
            this.description = description;
            this.showDescription = showDescription;
            this.colorRes = colorRes;
        }

        public String getDescription(boolean showMode) {
            return showMode ? showDescription : description;
        }

        /**
         * Example: REFOUNDING in show mode gives 申请退款中 when isApplyRefund is true, otherwise
         * 退款申请中. With showMode false, every status returns its description.
         */
        public String getDescription(boolean showMode, boolean isApplyRefund) {
            // The nested ternary reads as showMode ? (...) : description. In show mode, only
            // REFOUNDING with isApplyRefund gets different text.
            return showMode ? isApplyRefund && status == REFOUNDING.status ? "申请退款中" : showDescription
                    : description;
        }

        public int getColorRes() {
            return colorRes;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Linear search over values(). A code that matches no constant, such as 0, yields UNPAID
         * rather than null.
         */
        public static OrderStatus getOrderStatus(int statusCode) {
            for (OrderStatus orderStatus : OrderStatus.values()) {
                if (orderStatus.status == statusCode) {
                    return orderStatus;
                }
            }
            return UNPAID;
        }

        /**
         * An overload taking OrderStatus, not an override of Object.equals. It compares codes and
         * returns false for null.
         */
        public boolean equals(OrderStatus orderStatus) {
            return orderStatus != null && status == orderStatus.status;
        }
    }

    private TextView commentText;
    private TextView waitCommentText;
    private CustomRatingBar ratingBar;

    /**
     * Public fields; updateStatus sets only their visibility.
     */
    public Button commentButton;
    public Button agreeRefundButton;
    public Button refuseRefundButton;
    /**
     * Last status applied by updateStatus. It is null until the first call, so the first update
     * always runs.
     */
    private OrderStatus currentStatus;

    public OrderStatusView(Context context) {
        this(context, null);
    }

    public OrderStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Inflating with this view as root must come before findViews.
     */
    public OrderStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_orderstatus_view, this, true);
        findViews();
    }

    private void findViews() {
        this.commentText = findViewById(R.id.item_myorderlist_comment_text);
        this.waitCommentText = findViewById(R.id.item_myorderlist_waitcomment);
        this.ratingBar = findViewById(R.id.item_myorderlist_ratingbar);
        this.commentButton = findViewById(R.id.item_myorderlist_comment_btn);
        this.agreeRefundButton = findViewById(R.id.item_myorderlist_drawback_agreebtn);
        this.refuseRefundButton = findViewById(R.id.item_myorderlist_drawback_refusebtn);
    }

    /**
     * Baseline for every status: comment text shown and all other children hidden. Each case then
     * switches views on or off from here.
     */
    private void resetViews() {
        this.commentText.setVisibility(VISIBLE);
        this.waitCommentText.setVisibility(GONE);
        this.ratingBar.setVisibility(GONE);
        this.commentButton.setVisibility(GONE);
        this.agreeRefundButton.setVisibility(GONE);
        this.refuseRefundButton.setVisibility(GONE);
    }

    /**
     * Compares the raw code with the stored status's code. An unknown code such as 99 maps to
     * UNPAID, whose code is 1, so it still differs and re-renders on every call. The resolved
     * status is returned either way.
     */
    public OrderStatus updateStatus(@NonNull OrderDetail orderDetail, boolean isMine) {
        if (currentStatus == null || currentStatus.status != orderDetail.status) {
            setVisibility(VISIBLE);
            resetViews();
            currentStatus = OrderStatus.getOrderStatus(orderDetail.status);
            switch (currentStatus) {
                case COMMENTED:// 已完成（已评价）
                    ratingBar.setVisibility(VISIBLE);
                    ratingBar.setStarValue(Float.valueOf(orderDetail.star));
                    break;
                case FINISHED:// 已完成（待评价）
                    if (isMine) {// 自己的订单.
                        waitCommentText.setVisibility(VISIBLE);
                    } else {
                        commentButton.setVisibility(VISIBLE);
                    }
                    break;
                // Only an own order shows the agree and refuse buttons, and they replace the
                // comment text.
                case REFOUNDING:// 退款申请.
                    if (isMine) {// 自己的订单.
                        commentText.setVisibility(GONE);
                        agreeRefundButton.setVisibility(VISIBLE);
                        refuseRefundButton.setVisibility(VISIBLE);
                    } else {
                        setVisibility(GONE);
                    }
                    break;

                // UNPAID, the payment-failure, waiting and refunded statuses, and any unknown code
                // hide the whole view.
                default:
                    setVisibility(GONE);
                    break;
            }
        }
        return currentStatus;
    }

    public OrderStatus getOrderStatus() {
        return currentStatus;
    }
}
