/*
 * A bottom-anchored dialog fragment lets the user set up and pay for a play-together order in one
 * of two modes, fixed by the isFromFast argument given to show: a quick order with category and
 * sex, or an order for the current anchor's categories. onCreate registers the component as a core
 * client and onDestroyView removes it. onCreateView inflates a portrait or landscape layout, binds
 * views and fires balance and category queries, whose answers come back through the @CoreEvent
 * methods. Choosing a category clears the coupon, reloads usable coupons and recomputes prices,
 * which are kept in hundredths and divided by 100 for display. The pay button checks isOrdering,
 * network, login and balance before sending a quick or normal order request; the result or timeout
 * callback either clears isOrdering or dismisses the popup.
 */
package com.yy.mobile.plugin.playtogether.ui.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.GuestFlags;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderClient;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.GuestOrderInfo;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.core.data.CategoryListEvent;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.screen.DensityUtil;
import com.yy.mobile.plugin.playtogether.ui.activity.CreateOrderStatusActivity;
import com.yy.mobile.plugin.playtogether.ui.activity.ServiceMessageActivity;
import com.yy.mobile.plugin.playtogether.ui.fragment.ChooseCouponFragment;
import com.yy.mobile.plugin.playtogether.ui.widget.NewUserGuideView;
import com.yy.mobile.plugin.playtogether.ui.widget.coupon.CouponStatusView;
import com.yy.mobile.plugin.playtogether.ui.widget.createorder.ChooseSexView;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.MoneyBalance;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Shared state flows one way: the category, count and coupon feed updatePrice, and updatePrice's
 * payPrice is what the pay button compares against balance.
 */
public class CreateOrderPopupComponent extends BasePopupComponent {

    /**
     * Read from the arguments in onCreate; almost every callback and view setup branches on it.
     */
    private boolean isFromFast;

    /**
     * Order quantity; it starts at 1, and the minus and plus buttons keep it between 1 and 3.
     */
    private int count = 1;

    /**
     * 总价（未扣除优惠券）
     */
    private int totalCharge = 0;
    /**
     * totalCharge minus the chosen coupon's price, floored at 0; onClickOrderPay compares it with
     * balance.
     */
    private int payPrice = 0;
    /**
     * Captured once in onCreate from the activity configuration; it picks the layout, the dialog
     * width and the coupon and type popup sizes.
     */
    private boolean isPortrait;
    /**
     * Set to MATCH_PARENT in onCreate and applied to the info, pay and splitter views.
     */
    private int popWidth;
    private int countLimit = 2;
    /**
     * Amount from the last successful balance query, in the same hundredth units as payPrice; it
     * stays 0 until that callback arrives, so paying earlier opens the recharge dialog whenever
     * payPrice is above 0.
     */
    private long balance;
    /**
     * Text set by onGetServiceMessage; it is passed to the service message screen and sent as the
     * request field of both order types.
     */
    private String serviceMessage;

    /**
     * Set true when a request is sent, so repeated taps on the pay button do nothing; it is
     * cleared on a null response, a failure or a timeout, while success dismisses the popup
     * instead.
     */
    private boolean isOrdering = false;

    /**
     * Quick-order guide overlay, created at most once in onViewCreated; its core events are
     * unregistered in onDestroyView.
     */
    private NewUserGuideView guestPanel;

    //当前选择的分类
    private CategoryBean category;
    /**
     * Last anchor category result; submitOrder refuses to send without it, and
     * refreshAnchorCategory returns early while it is null.
     */
    private GuestOrderInfo categoryResult;
    /**
     * Coupon reported by the coupon status view's listener; selectCategory resets it to null and
     * updatePrice subtracts its prices.
     */
    private CouponBean coupon;

    /**
     * List handed to the type chooser; it is replaced by the anchor result or by the quick-mode
     * category list.
     */
    private List<CategoryBean> categories = new ArrayList<>();
    private Unbinder unbinder;
    private View rootView;

    @BindView(R.id.rl_root)
    RelativeLayout rlRoot;

    @BindView(R.id.ll_info)
    LinearLayout llInfo;
    @BindView(R.id.rl_play_together_sex)
    RelativeLayout rlPlayTogetherSex;
    @BindView(R.id.rl_play_together_type)
    RelativeLayout rlPlayTogetherType;
    @BindView(R.id.choose_sex_view)
    ChooseSexView chooseSexView;

    @BindView(R.id.tv_service_status)
    TextView tvService;
    @BindView(R.id.tv_order_type)
    TextView tvOrderType;
    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.tv_total_price_count)
    TextView tvTotalPriceCount;
    @BindView(R.id.tv_total_price_unit)
    TextView tvTotalPriceUnit;
    @BindView(R.id.tv_y_coin)
    TextView tvYCoin;
    @BindView(R.id.tv_y_coin_count)
    TextView tvYCoinCount;
    @BindView(R.id.iv_type_arrow_right)
    ImageView ivTypeArrowRight;

    @BindView(R.id.coupon_status_view)
    CouponStatusView couponStatusView;

    @BindView(R.id.ll_pay)
    LinearLayout llPay;
    @BindView(R.id.rl_pay)
    RelativeLayout rlPay;
    @BindView(R.id.iv_pay_way_selected)
    ImageView ivPayWaySelected;
    @BindView(R.id.iv_pay_count)
    ImageView ivPayCount;
    @BindView(R.id.tv_pay_count)
    TextView tvPayCount;

    @BindView(R.id.rl_total_price)
    RelativeLayout rlTotalPrice;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.view_splitter)
    View splitterView;
    @BindView(R.id.iv_minus_count)
    ImageView ivMinusCount;
    @BindView(R.id.iv_add_count)
    ImageView ivAddCount;

    private static int maxCount = 40;

    /**
     * The root fills the whole window, so a tap outside the content panels lands here and closes
     * the popup.
     */
    @OnClick(R.id.rl_root)
    void onClickRoot() {
        dismiss();
    }

    /**
     * Giving the info layout a click handler makes it clickable, so taps on it are consumed there
     * instead of reaching rl_root and dismissing the popup.
     */
    @OnClick(R.id.ll_info)
    void onClickInfoLayout() {

    }

    /**
     * Same as the info layout: taps on the pay area are consumed and do not dismiss the popup.
     */
    @OnClick(R.id.ll_pay)
    void onClickPayLayout() {

    }

    @OnClick(R.id.iv_close)
    void onClickClose() {
        dismiss();
    }

    @OnClick(R.id.iv_minus_count)
    void onClickMinus() {
        // The count never goes below 1; for example, 2 becomes 1 and the count text and prices are
        // refreshed.
        if (this.count > 1) {
            this.count = this.count - 1;
            tvOrderCount.setText("" + this.count);
            updatePrice();
        }
    }

    @OnClick(R.id.iv_add_count)
    void onClickAdd() {
        // The count stops at 3; for example, 3 stays 3 and nothing is updated.
        if (this.count < 3) {
            this.count = this.count + 1;
            tvOrderCount.setText("" + this.count);
            updatePrice();
        }
    }

    @OnClick(R.id.rl_play_together_type)
    void onClickType() {
        showTypeChooser();
    }

    @OnClick(R.id.iv_service_message)
    void onClickServiceMessage() {
        ServiceMessageActivity.start(getContext(), serviceMessage);
    }

    /**
     * The checks run cheapest first: an order already in flight, a zero count, network and login,
     * then balance against the post-coupon payPrice, and only then does the request go out.
     */
    @OnClick(R.id.tv_pay_button)
    void onClickOrderPay() {
        if (isOrdering) {
            return;
        }

        if (count == 0) {
            Toast.makeText(getContext(), "数量不能为0！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkLogin(getContext())) {
            return;
        }

        // For example, with payPrice 1500 and balance 1000 the recharge dialog opens and no order
        // is sent.
        if (balance < payPrice) {
            showRechargeDialog();
            return;
        }

        // Each mode reports its own stat code before it submits.
        if (isFromFast) {
            PlayTogetherStat.report("0005");
            submitQuickOrder();
        } else {
            PlayTogetherStat.report("0017");
            submitOrder();
        }
    }

    /**
     * Returns true only when the network is up and the user is logged in; when logged out it shows
     * the login dialog if the context is an Activity and BaseFragmentApi is registered, and
     * returns false either way.
     */
    private boolean checkLogin(Context context) {
        if (!isNetworkAvailable()) {
            Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (!LoginUtil.isLogin()) {
            if (context instanceof Activity && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) context, "请先登录");
            }
            return false;
        }
        return true;
    }

    /**
     * The flag travels in the arguments bundle because onCreate reads it from there, so instances
     * should be created through this method.
     */
    public static void show(FragmentManager fm, boolean isFromFast) {
        Bundle args = new Bundle();
        args.putBoolean("isFromFast", isFromFast);

        CreateOrderPopupComponent component = new CreateOrderPopupComponent();
        component.setArguments(args);

        component.show(fm, "");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this);

        this.isPortrait = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        setStyle(
                DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        isFromFast = getArguments().getBoolean("isFromFast");

        popWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The window is transparent, full screen and anchored bottom-right; it is full width in
     * portrait and screen width in landscape, with height wrapping the content.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        dialog.getWindow().setLayout(
                isPortrait ? ViewGroup.LayoutParams.MATCH_PARENT : DensityUtil.getScreenWidth(getActivity()),
                ViewGroup.LayoutParams.WRAP_CONTENT);

        return dialog;
    }

    /**
     * Binding must come before setupViews and queryData, because both touch bound views and the
     * query callbacks write into them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!isPortrait) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup_create_order_horizontal, null);
        } else {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_popup_create_order, null);
        }
        unbinder = ButterKnife.bind(this, rootView);
        setupViews();
        queryData();
        return rootView;
    }

    /**
     * The guide overlay is added only in quick mode, only while GuestFlags reports the flag unset,
     * and only once per instance.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() == null) {
            return;
        }
        if (isFromFast && !GuestFlags.isFlagSet() && guestPanel == null) {
            guestPanel = OrderPopupUtils.createQuickOrderGuide((ViewGroup) view);
        }
    }

    /**
     * After unbind and removeClient the bound views are released and the core callbacks stop
     * arriving.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (guestPanel != null) {
            guestPanel.unregisterCoreEvents();
        }
        unbinder.unbind();
        ICoreManagerBase.removeClient(this);
    }

    /**
     * The balance is queried in both modes; quick mode then calls queryBanner on LobbyApi, while
     * anchor mode asks LiveGuestOrderCore for the categories of the anchor uid from
     * OrderPopupUtils.
     */
    private void queryData() {
        IPayCore payCore = ICoreManagerBase.getCore(IPayCore.class);
        payCore.queryMoneyBalance(LoginUtil.getUid());
        if (isFromFast) {
            ICoreManagerBase.getCore(LobbyApi.class).queryBanner();
        } else {
            ICoreManagerBase.getCore(LiveGuestOrderCore.class).queryAnchorCategories(OrderPopupUtils.getAnchorUid());
        }
    }

    /**
     * The sex row is shown only in quick mode and the total price row only in anchor mode, so each
     * mode shows a different set of order fields.
     */
    private void setupViews() {
        if (!isFromFast) {
            PlayTogetherStat.report("0016");
        } else {
            PlayTogetherStat.report("0011");
        }
        rlPlayTogetherSex.setVisibility(isFromFast ? View.VISIBLE : View.GONE);
        rlTotalPrice.setVisibility(!isFromFast ? View.VISIBLE : View.GONE);
        couponStatusView.setChoosePopWidth(isPortrait ? popWidth : DensityUtil.getScreenWidth(getActivity()));
        // This listener stores the coupon that drives price calculation and recomputes the prices.
        couponStatusView.setOnChooseCouponListener(new ChooseCouponFragment.CouponSelectListener() {
            @Override
            public void onCouponSelected(CouponBean bean) {
                coupon = bean;
                updatePrice();
            }
        });
        couponStatusView.setOnClickChooseCouponListener(new CouponStatusView.OnChooseClickListener() {
            @Override
            public void onChooseClick() {
                // The chooser's own listener only passes the picked bean to setAvailableCoupon on
                // the status view; the popup is sized to cover the info and pay panels.
                ChooseCouponFragment.show(((FragmentActivity) CreateOrderPopupComponent.this.getContext()).getSupportFragmentManager(),
                        coupon,
                        couponStatusView.getCouponInfo(),
                        new ChooseCouponFragment.CouponSelectListener() {
                            @Override
                            public void onCouponSelected(CouponBean bean) {
                                couponStatusView.setAvailableCoupon(bean);
                            }
                        },
                        getCouponPopHeight(),
                        getCouponPopWidth());
            }
        });
        rlRoot.setBackgroundResource(isFromFast ? R.color.create_order_bg : R.color.transparent_color);
        setViewWidth(llInfo, popWidth);
        setViewWidth(llPay, popWidth);
        setViewWidth(splitterView, popWidth);
    }

    /**
     * In portrait, quick mode uses popWidth and anchor mode MATCH_PARENT; in landscape the width
     * is the screen width from DensityUtil.
     */
    private int getCouponPopWidth() {
        if (isPortrait) {
            if (isFromFast) {
                return popWidth;
            }
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }
        return DensityUtil.getScreenWidth(getActivity());
    }

    /**
     * In portrait the popup covers the info and pay panels, for example 600 plus 200 gives 800;
     * these are measured heights, so they are 0 before layout.
     */
    private int getCouponPopHeight() {
        if (isPortrait) {
            return llInfo.getHeight() + llPay.getHeight();
        }
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * The LayoutParams object is changed in place and set again so the view picks up the new
     * width.
     */
    private void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Both totals reset to 0 first, so with no category they show 0.0. For example, discountPrice
     * 1000 and count 2 give totalCharge 2000; a coupon priced 500 gives payPrice 1500, shown as
     * 20.0 and 15.0, while a coupon priced 2500 clamps payPrice to 0.
     */
    private void updatePrice() {
        totalCharge = 0;
        payPrice = 0;
        if (category != null && count != 0) {
            int couponPrice = coupon != null ? coupon.prices : 0;
            // 老用户价格
            if (category.isUseSeniorCharge) {
                // The senior charge is multiplied by the count before the cast to int, so any
                // fraction is truncated only once.
                totalCharge = (int) (category.getSeniorsCharge() * count);
            } else {
                totalCharge = category.discountPrice * count;
            }
            payPrice = totalCharge - couponPrice;
            payPrice = payPrice >= 0 ? payPrice : 0;
        }
        tvYCoinCount.setText(String.valueOf((double) totalCharge / 100));
        tvTotalPriceCount.setText(String.valueOf((double) payPrice / 100));
    }

    /**
     * Anchor mode only. The first category is picked when none is selected yet; otherwise the
     * current one is selected again, which also clears its coupon and reloads coupons.
     */
    private void refreshAnchorCategory() {
        if (isFromFast || categoryResult == null) {
            return;
        }
        updateOrderTypeText();
        tvOrderCount.setText("" + count);
        updatePrice();

        if (category == null && !ListUtils.isEmpty(categoryResult.categories) && categoryResult.categories.size() > 0) {
            selectCategory(categoryResult.categories.get(0));

            // With a single category the arrow is hidden, matching showTypeChooser, which will not
            // open for a list of one.
            if (categoryResult.categories.size() == 1) {
                ivTypeArrowRight.setVisibility(View.INVISIBLE);
            } else {
                ivTypeArrowRight.setVisibility(View.VISIBLE);
            }
        } else if (category != null) {
            selectCategory(category);
        }
    }

    /**
     * Ignored in quick mode. A null result still overwrites categoryResult, which makes the
     * refresh return early, but it leaves the earlier categories list in place.
     */
    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onAnchorCategoryResult(GuestOrderInfo result) {
        if (isFromFast) {
            return;
        }
        categoryResult = result;
        refreshAnchorCategory();
        if (result != null) {
            categories = result.categories;
        }
    }

    @CoreEvent(coreClientClass = IPayClient.class)
    public void onQueryMoneyBalance(int retCode, MoneyBalance ret) {
        YLog.info("CreateOrderPopupComponent", "onQueryMoneyBalance onBalance code: " + retCode, new Object[0]);
        if (retCode == 0 && ret != null) {
            balance = ret.amount;
            float showMoney = (float) balance / 100;
            tvPayCount.setText(getString(R.string.lobby_create_order_pay_count, "" + showMoney));
        }
    }

    /**
     * Both order kinds report through this one callback, so the current mode decides how the
     * response is read.
     */
    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onOrderReqResult(OrderRspProto proto, IEntProtocol protocol) {
        if (isFromFast) {
            handleQuickOrderResult(proto, protocol);
        } else {
            handleOrderResult(proto);
        }
    }

    /**
     * Clearing the flag lets the user tap pay again after a timeout.
     */
    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onOrderReqTimeOut() {
        isOrdering = false;
        Toast.makeText(mContext, getString(R.string.create_order_time_out), Toast.LENGTH_SHORT).show();
    }

    /**
     * 处理快速下单结果
     */
    private void handleQuickOrderResult(OrderRspProto orderRsp, IEntProtocol protocol) {
        // On success the request protocol object decides which status screen opens, and the popup
        // is dismissed first; an unknown protocol only clears isOrdering.
        if (orderRsp == null) {
            isOrdering = false;
        } else if (orderRsp != null && orderRsp.result == 0) {
            if (protocol != null && protocol instanceof GuestOrderProtocols.OrderQuickProtocol) {
                OrderQuickProto orderQuickReq = ((GuestOrderProtocols.OrderQuickProtocol) protocol).quickOrder;
                dismiss();
                CreateOrderStatusActivity.startQuickStatus(getContext(), orderQuickReq, orderRsp);
            } else if (protocol != null && protocol instanceof GuestOrderProtocols.OrderReqProtocol) {
                dismiss();
                CreateOrderStatusActivity.startAppointStatus(getContext(), ((GuestOrderProtocols.OrderReqProtocol) protocol).orderReq, orderRsp);
            } else {
                isOrdering = false;
            }
        } else {
            isOrdering = false;
            YLog.info("CreateOrderPopupComponent", "指定下单失败", new Object[0]);

            String toast = orderRsp.msg;
            // Result 4 replaces the server message with a local string; every other failure shows
            // the server's msg.
            if (orderRsp.result == 4) {
                toast = getContext().getString(R.string.create_order_anchor_unavailable);
            }

            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 处理普通下单结果
     */
    private void handleOrderResult(OrderRspProto orderRsp) {
        // On success the popup dismisses without clearing isOrdering, and the duration from the
        // response is sent to LiveGuestPlayTogetherStateClient through
        // notifyUserWaitAnchorAcceptOrder.
        if (orderRsp == null) {
            isOrdering = false;
        } else if (orderRsp != null && orderRsp.result == 0) {
            YLog.info("CreateOrderPopupComponent", "指定下单成功：" + orderRsp.orderId + "   ", new Object[0]);
            PlayTogetherStat.report("0041");
            ICoreManagerBase.notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyUserWaitAnchorAcceptOrder", new Object[]{orderRsp.duration});
            dismiss();
        } else {
            // Result 4 reports an extra stat code before the server message is shown.
            if (orderRsp != null && orderRsp.result == 4) {
                PlayTogetherStat.report("0042");
            }
            isOrdering = false;
            Toast.makeText(getContext(), orderRsp.msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Quick mode only; the first entry is selected and the list kept only when the list is
     * non-empty and its first element is non-null, otherwise the state is left unchanged.
     */
    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessQueryCategotyList(List<CategoryBean> result) {
        if (!isFromFast) {
            return;
        }

        if (!ListUtils.isEmpty(result) && result.get(0) != null) {
            selectCategory(result.get(0));
            categories = result;
        }
    }
    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onGetServiceMessage(String message){
        this.serviceMessage = message;
        if (!ListUtils.isEmpty(message)) {
            tvService.setText(getContext().getString(R.string.service_message_filled));
        }else {
            tvService.setText(null);
        }
    }

    /**
     * 快速下单
     */
    private void submitQuickOrder() {
        // Nothing is sent without a category, and isOrdering stays false in that case.
        if (category == null) {
            return;
        }

        isOrdering = true;

        OrderQuickProto orderQuickReq = new OrderQuickProto();
        orderQuickReq.categoryId = category.id;
        orderQuickReq.sex = chooseSexView.getSelectedSex();
        orderQuickReq.name = category.name;
        orderQuickReq.number = count;
        orderQuickReq.duration = category.duration;
        orderQuickReq.unit = category.uint;
        orderQuickReq.discount = category.discount;
        orderQuickReq.request = serviceMessage;
        // The unit price sent uses the same senior-or-discount choice that updatePrice uses.
        if (category.isUseSeniorCharge) {
            orderQuickReq.price = (int) category.getSeniorsCharge();
            orderQuickReq.setIsSenior(true);
        } else {
            orderQuickReq.price = category.discountPrice;
            orderQuickReq.setIsSenior(false);
        }
        // The coupon id is read from couponStatusView.getSelectedCoupon(), not from the coupon
        // field that updatePrice uses.
        if (couponStatusView.getSelectedCoupon() != null) {
            orderQuickReq.setCoupon(couponStatusView.getSelectedCoupon().id);
        }
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).requestQuickOrder(orderQuickReq);
    }

    /**
     * 普通下单
     */
    private void submitOrder() {
        // Both the anchor result and a selected category are required; otherwise it returns
        // without setting isOrdering.
        if (categoryResult == null || category == null) {
            return;
        }

        isOrdering = true;

        OrderReqProto orderReq = new OrderReqProto();
        orderReq.setAid(OrderPopupUtils.getAnchorUid());
        orderReq.categoryId = category.id;
        orderReq.name = category.name;
        orderReq.number = count;
        orderReq.duration = category.duration;
        orderReq.unit = category.uint;
        // This request sends category.charge as the price and takes its senior flag from
        // isSeniorsCategory(), not from isUseSeniorCharge as the quick order does.
        orderReq.price = category.charge;
        orderReq.discount = category.discount;
        orderReq.request = serviceMessage;
        orderReq.setIsSenior(category.isSeniorsCategory());

        if (couponStatusView.getSelectedCoupon() != null) {
            orderReq.setCoupon(couponStatusView.getSelectedCoupon().id);
        }
        YLog.info("CreateOrderPopupComponent", "指定下单" + category.duration, new Object[0]);
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).requestOrder(orderReq);
    }

    /**
     * Confirming leads to the recharge screen; cancelling only closes the dialog and no order is
     * placed.
     */
    private void showRechargeDialog() {
        DialogLinkManager linkManager = new DialogLinkManager(getContext());
        linkManager.showOkCancelDialog(getString(R.string.create_order_pay_count_not_enough), getString(R.string.create_order_recharge_confirm), getString(R.string.create_order_recharge_cancel), new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                goToRecharge();
            }
        });
    }

    private void goToRecharge() {
        // Navigation happens only when NavigationUtilApi is registered with CoreApiManager.
        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toRechargeActivity(getContext(), false);
        }
    }

    /**
     * Anchor mode will not open for an empty or single-entry list, but quick mode always opens; -1
     * is passed as the current id when no category is chosen yet.
     */
    private void showTypeChooser() {
        if (!isFromFast && (ListUtils.isEmpty(categories) || categories.size() == 1)) {
            return;
        }
        ChooseAnchorTypeComponent.newInstanceWithSize(((FragmentActivity) getContext()).getSupportFragmentManager(),
                isFromFast, categories, category == null ? -1 : category.id, getCouponPopHeight(), getCouponPopWidth())
                .setListener(new ChooseAnchorTypeComponent.CategorySelectListener() {
                    @Override
                    public void onCategoryChosen(CategoryBean category) {
                        // A null choice is ignored and the current selection stays.
                        if (category != null) {
                            selectCategory(category);
                        }
                    }
                });
    }

    /**
     * The coupon is cleared first because it was matched to the previous category's price. Usable
     * coupons are loaded for the unit price times the count, for example 1000 times 2 gives 2000.
     * The count itself carries over to the new category.
     */
    private void selectCategory(CategoryBean category) {
        this.coupon = null;
        this.category = category;
        updateOrderTypeText();
        tvOrderCount.setText("" + count);
        int currentPrice = category.isUseSeniorCharge ? (int) category.getSeniorsCharge() : category.discountPrice;
        couponStatusView.loadUsableCoupons(category.id, currentPrice * count);

        updatePrice();
    }

    public void updateOrderTypeText() {
        if (category == null) {
            return;
        }

        // Quick mode builds "name price unit" and colours three ranges: the name with its trailing
        // space, the price digits, and the rest. For example, name "A" and price 1000 give prefix
        // length 2 and price text "10.0", so the price span covers indexes 2 to 6.
        if (isFromFast) {
            Double price;
            if (category.isUseSeniorCharge) {
                price = category.getSeniorsCharge() / 100.0;
            } else {
                price = category.discountPrice / 100.0;
            }
            String prefix = category.name + " ";
            String suffix = " " + getContext().getString(R.string.create_order_charge_unit) + category.uint;
            String orderTypeStr = prefix + price + suffix;
            SpannableString spannableString = new SpannableString(orderTypeStr);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_1d1d1d)), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.font_color_1)), prefix.length(), prefix.length() + price.toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_1d1d1d)), price.toString().length() + prefix.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvOrderType.setText(spannableString);
        } else {
            // Anchor mode shows only the category name, since the price appears in the total price
            // row.
            tvOrderType.setText(category.name);
        }
    }

}
