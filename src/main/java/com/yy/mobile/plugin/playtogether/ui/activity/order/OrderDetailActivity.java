/*
 * Shows one order's details and lets each side act on it: the ordering side can ask for a refund,
 * leave a comment or open feedback, and the receiving side can agree to or reject a refund
 * request. The page opens either with the order as JSON plus a role flag, or with only an order
 * id. In both cases loadIntentData asks AnchorImgsCore for fresh details, and the answers come
 * back through the @CoreEvent handlers at the end of the class. Each time the order or its status
 * changes, updateStatusViews hides every status section, rebinds the shared header and amounts,
 * and then shows the section that fits the status and the isReceiving role. The fields
 * orderDetail, orderId and isReceiving are shared by every binder and click handler.
 */
package com.yy.mobile.plugin.playtogether.ui.activity.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.memoryrecycle.views.YYLinearLayout;
import com.yy.mobile.memoryrecycle.views.YYRelativeLayout;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.protocol.OrderEvaluateCallback;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderEvents;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.plugin.playtogether.ui.activity.BaseActivity;
import com.yy.mobile.plugin.playtogether.ui.dialog.OrderCommentDialog;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.plugin.playtogether.ui.widget.payonelobby.OrderPlanLabelView;
import com.yy.mobile.ui.widget.toast.CustomToast;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ARouter under this path, so other modules can open it by route as well as
 * through the two static starters below.
 */
@Route(path = "/PayOne/OrderDetail")
public class OrderDetailActivity extends BaseActivity {
    @BindView(R.id.ll_evaluate_page) YYLinearLayout llEvaluatePage;
    @BindView(R.id.ll_state) LinearLayout llState;
    @BindView(R.id.ll_refund_page) LinearLayout llRefundPage;
    @BindView(R.id.ll_bottom_view) YYLinearLayout llBottomView;
    @BindView(R.id.tv_category) YYTextView tvCategory;
    @BindView(R.id.tv_amount) YYTextView tvAmount;
    @BindView(R.id.tv_value_amount) YYTextView tvValueAmount;
    @BindView(R.id.rl_value_amount) YYRelativeLayout rlValueAmount;
    @BindView(R.id.ll_orderlabel) OrderPlanLabelView mLabelsView;
    @BindView(R.id.tv_date) TextView tvDate;
    @BindView(R.id.tv_total_count) TextView tvTotalCount;
    @BindView(R.id.iv_start_1) ImageView ivStart1;
    @BindView(R.id.iv_start_2) ImageView ivStart2;
    @BindView(R.id.iv_start_3) ImageView ivStart3;
    @BindView(R.id.iv_start_4) ImageView ivStart4;
    @BindView(R.id.iv_start_5) ImageView ivStart5;
    @BindView(R.id.iv_audio_stream) ImageView liveStateIv;
    @BindView(R.id.tv_point) YYTextView tvPoint;
    @BindView(R.id.tv_evaluate) YYTextView tvEvaluate;
    @BindView(R.id.tv_refund) YYTextView tvRefund;
    @BindView(R.id.tv_refund_status) YYTextView tvRefundStatus;
    @BindView(R.id.tv_refund_amount) YYTextView tvRefundAmount;
    @BindView(R.id.tv_refund_hint) TextView tvRefundHint;
    @BindView(R.id.tv_refund_reason) YYTextView tvRefundReason;
    @BindView(R.id.civ_head) CircleImageView civHead;
    @BindView(R.id.live_status_btn) YYLinearLayout liveStatusBtn;
    @BindView(R.id.tv_nick_name) YYTextView tvNickName;
    @BindView(R.id.usv_age_and_sex) UserSexView usvAgeAndSex;
    @BindView(R.id.tv_income) YYTextView tvIncome;
    @BindView(R.id.rl_income) YYRelativeLayout rlIncome;
    @BindView(R.id.rl_custom) YYRelativeLayout rlCustom;
    @BindView(R.id.tv_custom_amount) YYTextView tvCustomAmount;
    @BindView(R.id.rl_head_info) YYRelativeLayout mHeadContainer;
    /**
     * Filled in loadIntentData with the five star views in display order, so showStars can index
     * them by whole score (index 0 is the first star).
     */
    private ImageView[] starViews;
    private OrderDetail orderDetail;
    /**
     * Used by the event handlers to ignore callbacks for other orders. It is set once from the
     * launch intent and is not changed when a new detail arrives.
     */
    private long orderId;
    private boolean isReceiving; //当前用户是否为接单方

    /**
     * The extra keys "orderDetail" and "orderReceiving" must match the ones read in
     * loadIntentData. The JSON is parsed into an OrderDetail there, and the flag picks which
     * side's view is drawn.
     */
    public static void startWithOrderDetail(Context context, String orderDetail, boolean isReceiving) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("orderDetail", orderDetail);
        intent.putExtra("orderReceiving", isReceiving);
        context.startActivity(intent);
    }

    /**
     * No role flag is passed here, so isReceiving stays false until onGetOrderDetailSuccess works
     * it out from the loaded order.
     */
    public static void startWithOrderId(Context context, long orderId) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("OrderId", orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        // Binding must follow setContentView so the @BindView fields find their views, and it must
        // precede loadIntentData, which copies the star views into starViews.
        ButterKnife.bind(this);
        loadIntentData();
        navBar.setTitlte("订单详情");

        // With JSON in the intent, the page is drawn at once from that copy. With only an id, the
        // sections stay as the layout defines them until onGetOrderDetailSuccess fills them.
        if (orderDetail != null) {
            updateStatusViews(orderDetail.status);
        }
        civHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guards the same case in which bindOrderInfo hides the header: with no order, or
                // with an aid of zero or less, a tap does nothing.
                if (orderDetail == null || orderDetail.aid <= 0) {
                    return;
                }
                long peerId = isReceiving ? orderDetail.uid : orderDetail.aid;
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toAnchorInfo(OrderDetailActivity.this, peerId);
            }
        });
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String orderDetailJson = intent.getStringExtra("orderDetail");
            orderDetail = JsonParser.fromJson(orderDetailJson, OrderDetail.class);
            isReceiving = intent.getBooleanExtra("orderReceiving", false);
            // If there is no order JSON, the "OrderId" extra is used, with 0 when it is absent.
            // queryOrderDetail is then called with whichever id was found.
            if (orderDetail == null) {
                orderId = intent.getLongExtra("OrderId", 0);
            } else {
                orderId = orderDetail.id;
            }
            // The query is sent even when JSON was passed, so the status from the server later
            // replaces the one carried in the intent. If neither extra was present, it is sent
            // with id 0.
            ICoreManagerBase.getCore(AnchorImgsCore.class).queryOrderDetail(orderId);
        }
        starViews = new ImageView[]{ivStart1, ivStart2, ivStart3, ivStart4, ivStart5};
    }

    private void updateStatusViews(int status) {
        // Clearing every section first stops one from a previous status lingering. For example, at
        // 17 the ordering side sees the refund and comment buttons; after onUserRefundReqSuccess
        // moves the order to 19, those buttons are hidden again and only the refund section shows.
        hideAllStatusPages();
        bindOrderInfo();
        // Status 15 and 16 show the refund section. 17 shows action buttons to the ordering side
        // only. 18 shows the comment section. 19 shows the refund section, plus the agree and
        // reject buttons for the receiving side. 20 shows the refund section to the receiving side
        // and the appeal row to the other side. Any other status shows only the order info.
        switch (status) {
            case 15:
            case 16:
                llRefundPage.setVisibility(View.VISIBLE);
                bindRefundInfo();
                break;
            case 17:
                if (!isReceiving) {
                    llBottomView.setVisibility(View.VISIBLE);
                    bindBottomButtons();
                }
                break;
            case 18:
                // The ordering side always sees the comment section at status 18. The receiving
                // side skips it only when commentType is 2.
                if (!isReceiving || orderDetail.commentType != 2) {
                    llEvaluatePage.setVisibility(View.VISIBLE);
                    bindEvaluateInfo();
                } else {
                    llEvaluatePage.setVisibility(View.GONE);
                }
                break;
            case 19:
                llRefundPage.setVisibility(View.VISIBLE);
                bindRefundInfo();
                if (isReceiving) {
                    // No visibility call is needed here because bindBottomButtons makes
                    // llBottomView visible itself.
                    bindBottomButtons();
                }
                break;
            case 20:
                if (isReceiving) {
                    llRefundPage.setVisibility(View.VISIBLE);
                    bindRefundInfo();
                } else {
                    llState.setVisibility(View.VISIBLE);
                    bindStateButton();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives the other party's id: the ordering user's uid when the current user receives the
     * order, otherwise the order's aid.
     */
    private long getPeerId() {
        return isReceiving ? orderDetail.uid : orderDetail.aid;
    }

    private void hideAllStatusPages() {
        llRefundPage.setVisibility(View.GONE);
        llEvaluatePage.setVisibility(View.GONE);
        llBottomView.setVisibility(View.GONE);
        llState.setVisibility(View.GONE);
    }

    private void bindOrderInfo() {
        List<Long> uidList = new ArrayList<>();
        uidList.add(getPeerId());

        // The receiving side sees an income row holding the order total. The ordering side instead
        // sees the custom amount and value rows.
        if (isReceiving) {
            rlIncome.setVisibility(View.VISIBLE);
            tvIncome.setText(Html.fromHtml(getString(R.string.Y_money_total, orderDetail.total)));
            rlCustom.setVisibility(View.GONE);
            rlValueAmount.setVisibility(View.GONE);
        } else {
            rlIncome.setVisibility(View.GONE);
            rlCustom.setVisibility(View.VISIBLE);
            rlValueAmount.setVisibility(View.VISIBLE);
        }
        if (orderDetail != null) {
            if (!isReceiving) {
                mHeadContainer.setVisibility(View.VISIBLE);
                // Each side sees the other party's avatar, name, sex and age. The ordering side
                // also sees getRealPay as its amount, while the receiving side sees total.
                ImageLoaderUtil.loadImage(civHead, orderDetail.anchorAvarter, 604111168);
                tvNickName.setText(orderDetail.anchorNickName);
                usvAgeAndSex.setAgeAndSex(orderDetail.anchorSex, orderDetail.anchorAge);
                tvCustomAmount.setText(Html.fromHtml(getResources().getString(R.string.Y_money_total, orderDetail.getRealPay())));
            } else {
                mHeadContainer.setVisibility(View.VISIBLE);
                ImageLoaderUtil.loadImage(civHead, orderDetail.userAvarter, 604111168);
                tvNickName.setText(orderDetail.userNickName);
                usvAgeAndSex.setAgeAndSex(orderDetail.userSex, orderDetail.userAge);
                tvCustomAmount.setText(Html.fromHtml(getResources().getString(R.string.Y_money_total, orderDetail.total)));
            }
            // An aid of zero or less hides the whole header for both roles, matching the guard in
            // the avatar click handler.
            if (orderDetail.aid <= 0) {
                mHeadContainer.setVisibility(View.GONE);
            }
            tvAmount.setText(String.valueOf(orderDetail.number));
            tvValueAmount.setText(orderDetail.total + "Y币");
            if (orderDetail.categoryBean != null) {
                tvCategory.setText(orderDetail.categoryBean.name);
            }
        }
        liveStatusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (orderDetail != null)
                    OrderPopupUtils.navigateToChannel(OrderDetailActivity.this, orderDetail.sid, orderDetail.ssid);
            }
        });
        // Only the values 1 and 0 change the live button's visibility; any other value leaves it
        // as it was.
        if (orderDetail.isLive == 1) {
            showLiveStatus();
        } else if (orderDetail.isLive == 0) {
            liveStatusBtn.setVisibility(View.GONE);
        }
    }

    private void bindRefundInfo() {
        // Refund data comes from the statusInfo map; a missing or empty refundAmount is displayed
        // as "0".
        String refundAmount = orderDetail.statusInfo.get("refundAmount");
        if (TextUtils.isEmpty(refundAmount)) {
            refundAmount = "0";
        }
        tvRefundAmount.setText(Html.fromHtml(getResources().getString(R.string.Y_money_refund, refundAmount)));
        tvRefundReason.setText(orderDetail.statusInfo.get("refundReason"));
        // Statuses 19 and 20 turn the status text red, and 20 also hides the refund hint. Statuses
        // 15 and 16 only change the text.
        switch (orderDetail.status) {
            case 16:
                tvRefundStatus.setText("已退款");
                break;
            case 20:
                tvRefundStatus.setText("拒绝退款");
                tvRefundHint.setVisibility(View.GONE);
                tvRefundStatus.setTextColor(getResources().getColor(R.color.payone_myorder_status_red));
                break;
            case 19:
                tvRefundStatus.setText("申请退款中");
                tvRefundStatus.setTextColor(getResources().getColor(R.color.payone_myorder_status_red));
                break;
            case 15:
                tvRefundStatus.setText("已退款（退一半）");
                break;
            default:
                break;
        }
    }

    private void bindEvaluateInfo() {
        // The star value is stored in tenths. For example, star 45 gives 4.5, so four stars light
        // fully, the fifth lights half, and tvPoint reads "4.5".
        showStars(Float.valueOf(orderDetail.star) / 10f);
        tvPoint.setText(String.valueOf(Float.valueOf(orderDetail.star) / 10f));
        mLabelsView.setLabels(orderDetail.tags);
        tvDate.setText(orderDetail.commentTime);
        if (orderDetail.categoryBean != null) {
            tvTotalCount.setText(Html.fromHtml(getResources().getString(R.string.order_total_str,
                    orderDetail.categoryBean.name, orderDetail.number, orderDetail.total)));
        }
    }

    private void bindBottomButtons() {
        llBottomView.setVisibility(View.VISIBLE);
        if (!isReceiving) {
            // A refundable value of 1 labels the refund button and 0 hides it; any other value
            // leaves the button as it was.
            if (orderDetail.refundable == 1) {
                tvRefund.setText("退款");
            } else if (orderDetail.refundable == 0) {
                tvRefund.setVisibility(View.GONE);
            }
            tvEvaluate.setText("评价");
            tvRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplyRefundActivity.startApplyRefund(OrderDetailActivity.this, orderDetail.id);
                }
            });

            tvEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderCommentDialog.Builder builder = new OrderCommentDialog.Builder();
                    OrderCommentDialog dialog = builder.setOrderDetail(orderDetail).setIsFromLiveroom(false).build();
                    dialog.show(OrderDetailActivity.this);
                }
            });
        } else {
            tvRefund.setText("拒绝退款");
            tvEvaluate.setText("同意退款");
            // The receiving side answers a refund request with confirmRefund: the left button sends
            // 0 (reject) and the right sends 1 (agree). The outcome comes back through
            // onAnchorConfirmRefundSuccess or onAnchorConfirmRefundFailed.
            tvRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The answer arrives asynchronously, and the page stays open until
                    // onAnchorConfirmRefundSuccess reports result 0.
                    ICoreManagerBase.getCore(AnchorImgsCore.class).confirmRefund(orderDetail.id, 0);
                }
            });
            tvEvaluate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ICoreManagerBase.getCore(AnchorImgsCore.class).confirmRefund(orderDetail.id, 1);
                }
            });
        }
    }

    private void bindStateButton() {
        // Only the values 1 and 0 change the appeal row. The click listener is attached either
        // way, so it works whenever the row is visible.
        if (orderDetail.appealable == 1) {
            llState.setVisibility(View.VISIBLE);
        } else if (orderDetail.appealable == 0) {
            llState.setVisibility(View.GONE);
        }
        llState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toFeedBack(OrderDetailActivity.this, null);
            }
        });
    }

    /**
     * Lights one full star for each whole point, then a half star for any fraction. For 3.5, the
     * loop lights indexes 0 to 2 and index 3 becomes half. For 5.0, all five light and no half is
     * set. A score of 0 returns early and leaves the stars as the layout draws them.
     */
    private void showStars(float score) {
        if (score == 0) {
            return;
        }
        for (int i = 1; i <= score; i++) {
            // Stops a score above five from indexing past the fifth star. For example, with 6.0
            // the loop breaks at i = 6.
            if (i >= starViews.length + 1) {
                break;
            }
            starViews[i - 1].setImageResource(R.drawable.ico_list_star_mini_light);
        }
        float mod = score - (int) score;
        // The length check covers a case like 5.5: (int) 5.5 is 5, which is not a valid index, so
        // no half star is set.
        if (mod != 0 && (int) score < starViews.length) {
            starViews[(int) score].setImageResource(R.drawable.ico_list_star_mini_half);
        }
    }

    private void showLiveStatus() {
        liveStatusBtn.setVisibility(View.VISIBLE);
        if (liveStateIv != null) {
            // The icon's drawable is expected to be an AnimationDrawable; the animation starts
            // only when a drawable is present.
            AnimationDrawable animationDrawable = (AnimationDrawable) liveStateIv.getDrawable();
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorConfirmRefundSuccess(long orderId, int type, int result, String msg) {
        YLog.info(this, "onAnchorConfirmRefundSuccess ");
        // These events arrive for any order, so ones whose id differs from the order this page
        // opened with are ignored.
        if (this.orderId != orderId) {
            return;
        }
        // Result 0 shows a confirmation toast for 2000 ms and closes the page. Any other result
        // shows the message that came with the event.
        if (result == 0) {
            CustomToast.makeTextWithIcon(this, R.drawable.ico_comment_sub, "已提交", 2000).show();
            finish();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onAnchorConfirmRefundFailed(String msg) {
        YLog.info(this, "onAnchorConfirmRefundFailed ");
        // This callback carries no order id, so the failure message is shown whichever order it
        // concerns.
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onGetOrderDetailSuccess(OrderDetail orderDetail) {
        YLog.info(this, "onGetOrderDetailSuccess -> %s", orderDetail == null ? "null" : orderDetail.toString());
        // A null detail is only logged: the page and the current role stay as they were.
        if (orderDetail != null) {
            this.orderDetail = orderDetail;
            // A launch by id alone carries no role flag, so the role is rebuilt here: the current
            // user is the receiving side exactly when their uid equals the order's aid. A null
            // detail leaves the order and the page as they were, so the buttons keep their order.
            this.isReceiving = LoginUtil.getUid() == orderDetail.aid;
            updateStatusViews(this.orderDetail.status);
        }
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onGetOrderDetailFailed(String msg) {
        YLog.info(this, "onGetOrderDetailFailed ");
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @CoreEvent(coreClientClass = OrderEvaluateCallback.class)
    public void onOrderEvaluateRspSuccess(long orderId, int star) {
        // After a comment is accepted, the order is requested again with the same queryOrderDetail call
        // that is used at launch.
        ICoreManagerBase.getCore(AnchorImgsCore.class).queryOrderDetail(orderId);
    }

    @CoreEvent(coreClientClass = AnchorOrderEvents.class)
    public void onUserRefundReqSuccess(long orderId, int result, String msg) {
        // Only a result of 0 for this page's order does anything; any other result, or a different
        // order id, is ignored.
        if (this.orderId == orderId) {
            if (result == 0) {
                if (orderDetail != null) {
                    // The status is set locally to 19 so the refund-pending page shows at once,
                    // before the order is requested again through queryOrderDetail.
                    orderDetail.status = 19;
                    updateStatusViews(19);
                }
                // The query is sent even when no detail has loaded yet, so an id-only launch can
                // still catch up.
                ICoreManagerBase.getCore(AnchorImgsCore.class).queryOrderDetail(orderId);
            }
        }
    }
}
