/*
 * Collects a play-together order (service category, count of one to three, optional coupon and a
 * note) and submits it either to one chosen anchor or as a quick order open to any anchor,
 * depending on an intent flag. onCreate parses the anchor data from the intent extras, fills the
 * form and asks the pay core for the user's balance. The balance then arrives through
 * onQueryMoneyBalance, and in quick mode the default category arrives through
 * onSuccessQueryCategotyList. Every change of category, count or coupon goes through updatePrice,
 * which keeps totalCharge and payAmount current. Submitting sets isCreating, and the order result
 * or timeout callbacks either clear it or open the status screen and finish.
 */
package com.yy.mobile.plugin.playtogether.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoaderUtil;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.common.NickNameFormatter;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderClient;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderQuickProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.core.data.CategoryListEvent;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.entity.AnchorServiceInfo;
import com.yy.mobile.plugin.playtogether.core.entity.AnchorUserInfo;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.analytics.PlayTogetherStat;
import com.yy.mobile.plugin.playtogether.ui.screen.ChineseLengthInputFilter;
import com.yy.mobile.plugin.playtogether.ui.dialog.OptionDialog;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.ChooseAnchorTypeComponent;
import com.yy.mobile.plugin.playtogether.ui.widget.UserSexView;
import com.yy.mobile.plugin.playtogether.ui.widget.coupon.CouponStatusView;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.json.JsonParser;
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

import java.util.ArrayList;
import java.util.List;

/**
 * 创建订单
 */
@Route(path = "/playtogether/CreateOrderActivity")
public class CreateOrderActivity extends BaseActivity {

    /**
     * Intent extra key for a boolean; when true the activity runs in quick-order mode, hiding the
     * anchor card and showing the sex and unit-price rows.
     */
    public static String EXTRA_IS_FROM_FAST_CREATE = "isFromFastCreate";
    public static String EXTRA_HALL_DATA = "hallData";
    /**
     * Limit in the units of ChineseLengthInputFilter.calculateLength, which count two per Chinese
     * character, so it allows 20 Chinese characters.
     */
    private static int MAX_MESSAGE_LENGTH = 40;

    @BindView(R.id.et_service_message)
    EditText etServiceMessage;
    @BindView(R.id.tv_text_num)
    TextView tvTextNum;
    @BindView(R.id.tv_order_type)
    TextView tvOrderType;
    @BindView(R.id.tv_order_type_charge_one)
    TextView tvOrderTypeChargeOne;
    @BindView(R.id.tv_nick_name)
    TextView tvNickName;
    @BindView(R.id.tv_total_price_count)
    TextView tvTotalPriceCount;
    @BindView(R.id.tv_total_price_unit)
    TextView tvTotalPriceUnit;
    @BindView(R.id.tv_order_count)
    TextView tvOrderCount;
    @BindView(R.id.tv_pay_count)
    TextView tvPayCount;
    @BindView(R.id.tv_order_sex)
    TextView tvOrderSex;
    @BindView(R.id.rl_play_together_sex)
    RelativeLayout rlPlayTogetherSex;
    @BindView(R.id.rl_play_together_charge_one)
    RelativeLayout rlPlayTogetherChargeOne;
    @BindView(R.id.iv_add_count)
    ImageView ivAddCount;
    @BindView(R.id.iv_type_arrow_right)
    ImageView ivTypeArrowRight;
    @BindView(R.id.rl_play_together_type)
    RelativeLayout rlPlayTogetherType;
    @BindView(R.id.iv_minus_count)
    ImageView ivMinusCount;
    @BindView(R.id.userview_sexandage)
    UserSexView sexAndAgeView;
    @BindView(R.id.iv_pay_count)
    ImageView ivPayCount;
    @BindView(R.id.tv_total_price)
    TextView tvTotalPrice;
    @BindView(R.id.iv_sex_arrow_right)
    ImageView ivSexArrowRight;
    @BindView(R.id.iv_portrait)
    CircleImageView ivPortrait;
    @BindView(R.id.iv_pay_way_selected)
    ImageView ivPayWaySelected;
    @BindView(R.id.rl_play_together_user_info)
    RelativeLayout rlPlayTogetherUserInfo;
    @BindView(R.id.tv_y_coin_count)
    TextView tvYCoinCount;
    @BindView(R.id.tv_y_coin)
    TextView tvYCoin;
    @BindView(R.id.rl_pay)
    RelativeLayout rlPay;
    @BindView(R.id.coupon_status_view)
    CouponStatusView couponStatusView;

    /**
     * Parsed from the "userInfo" JSON extra in onCreate; null leaves the anchor card empty and
     * makes submitOrder stop without sending.
     */
    private AnchorUserInfo anchorUserInfo;
    /**
     * Parsed from the "serviceInfo" JSON extra; its list supplies the default category and the
     * choices in the type chooser.
     */
    private AnchorServiceInfo anchorServiceInfo;
    /**
     * Set only through selectCategory; while it is null updatePrice yields zero and both submit
     * paths reset isCreating and return.
     */
    private CategoryBean selectedCategory;
    /**
     * Coupon chosen in couponStatusView; selectCategory clears it to null because coupons are
     * reloaded for each category.
     */
    private CouponBean selectedCoupon;
    private ChooseAnchorTypeComponent anchorTypeDialog;
    /**
     * Kept between 1 and 3 by the minus and add buttons.
     */
    private int orderCount = 1;
    private int totalCharge = 0; // 费用，分为单位
    private int payAmount = 0; // 实付金额，分为单位
    /**
     * Stays 0 until onQueryMoneyBalance reports success, so a nonzero payAmount opens the recharge
     * dialog until then.
     */
    private long balance; // 余额，分为单位
    /**
     * Starts as the "any sex" value and is only sent with quick orders.
     */
    private int sex = UserSexView.UserSex.ALL.getSex(); // 订单的性别
    private boolean isFromFastCreate; //是否从快速下单进入
    private boolean isCreating = false; //是否正在创建订单

    /**
     * 玩法选择
     */
    @OnClick(R.id.rl_play_together_type)
    void onClickType() {
        showTypeChooser();
    }

    /**
     * 下单
     */
    @OnClick(R.id.btn_order_pay)
    void onClickOrderPay() {
        // Checked again here because the input filter lets the text reach 60 units, 20 more than
        // the limit.
        int messageLength = ChineseLengthInputFilter.calculateLength(etServiceMessage.getText().toString());
        if (messageLength > MAX_MESSAGE_LENGTH) {
            // The toast turns 40 units into 20 Chinese characters, so each Chinese character
            // counts as two units in calculateLength.
            ToastUtils.showToast(this, "最大长度不超过" + (MAX_MESSAGE_LENGTH / 2) + "个中文");
            return;
        }
        YLog.info("CreateOrderActivity", "isCreating" + isCreating);
        if (isCreating) {
            return;
        }
        if (0 == orderCount) {
            Toast.makeText(this, "数量不能为0！", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!checkLoginAndNetwork(this)) {
            return;
        }
        // Both values are in fen; e.g. balance 2000 and payAmount 2500 opens the recharge dialog
        // and sends nothing.
        if (balance < payAmount) {
            showRechargeDialog();
            return;
        }

        // Set only after every check has passed. The timeout and failure paths reset it, and so
        // does a submit that sends nothing. On success the activity finishes and leaves it true,
        // so a second tap cannot send a duplicate order.
        isCreating = true;
        // 下单
        if (isFromFastCreate) {
            submitQuickOrder();
        } else {
            PlayTogetherStat.report("0013");
            submitOrder();
        }
    }


    /**
     * 检查登录和网络是否可用
     */
    private boolean checkLoginAndNetwork(Context context) {
        // network
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(context, "网络不给力", Toast.LENGTH_SHORT).show();
            return false;
        }
        // login
        if (!LoginUtil.isLogin()) {
            // The login dialog needs an Activity and the BaseFragmentApi bridge; when either is
            // missing the method still returns false, with no prompt shown.
            if (context instanceof Activity && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText((Activity) context, "请先登录");
            }
            return false;
        }
        return true;
    }

    /**
     * 性别选择
     */
    @OnClick(R.id.rl_play_together_sex)
    void onClickSex() {
        showSexChooser();
    }

    /**
     * 数量减1
     */
    @OnClick(R.id.iv_minus_count)
    void onClickMinus() {
        // The floor is 1, so the zero-count check in onClickOrderPay cannot be reached through
        // these buttons.
        if (orderCount > 1) {
            orderCount--;
            tvOrderCount.setText("" + orderCount);
            updatePrice();
        }
    }

    /**
     * 数量加1
     */
    @OnClick(R.id.iv_add_count)
    void onClickAdd() {
        // The ceiling is 3 orders. Coupons are not reloaded when the count changes; updatePrice
        // just recomputes using the coupon already chosen.
        if (orderCount < 3) {
            orderCount++;
            tvOrderCount.setText("" + orderCount);
            updatePrice();
        }
    }

    @OnTextChanged(value = R.id.et_service_message, callback = OnTextChanged.Callback.TEXT_CHANGED)
    void onServiceMessageChanged(CharSequence text, int start, int before, int count) {
        // Runs on every keystroke as well as the TextWatcher added in onCreate, which handles only
        // the over-limit toast.
        updateRemainingText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_order);
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        String userInfo = extras.getString("userInfo");
        String serviceInfo = extras.getString("serviceInfo");

        anchorUserInfo = JsonParser.fromJson(userInfo, AnchorUserInfo.class);
        anchorServiceInfo = JsonParser.fromJson(serviceInfo, AnchorServiceInfo.class);
        // Read before initViewVisibility and fillAnchorInfo, because both branch on this flag.
        isFromFastCreate = getIntent().getBooleanExtra(EXTRA_IS_FROM_FAST_CREATE, false);
        navBar.setTitlte(getString(R.string.create_order_title));


        //text 限制
        InputFilter[] filters = {new ChineseLengthInputFilter(this, MAX_MESSAGE_LENGTH + 20, null)};
        etServiceMessage.setFilters(filters);
        etServiceMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int length = ChineseLengthInputFilter.calculateLength(editable);
                // Uses >= so the toast already shows when the text reaches exactly 40 units,
                // although 40 units still passes the submit check.
                if (length >= MAX_MESSAGE_LENGTH) {
                    ToastUtils.showToast(CreateOrderActivity.this, "最大长度不超过" + (MAX_MESSAGE_LENGTH / 2) + "个中文");
                }
            }
        });


        initViewVisibility();
        // In quick mode there is no anchor to show, and the category comes later from the category
        // list event.
        if (!isFromFastCreate) {
            fillAnchorInfo();

            PlayTogetherStat.report("0012");
        }
        // Runs after the views are bound and filled, because the balance and category callbacks it
        // triggers write to those views.
        initPayCore();
    }

    private void initPayCore() {
        IPayCore pay = ICoreManagerBase.getCore(IPayCore.class);
        // The result arrives asynchronously in onQueryMoneyBalance.
        pay.queryMoneyBalance(LoginUtil.getUid());
        if (isFromFastCreate) {
            LobbyApi api = ICoreManagerBase.getCore(LobbyApi.class);
            // Requested only in quick mode.
            api.queryBanner();
        }
    }

    private void initViewVisibility() {
        rlPlayTogetherUserInfo.setVisibility(isFromFastCreate ? View.GONE : View.VISIBLE);
        rlPlayTogetherSex.setVisibility(isFromFastCreate ? View.VISIBLE : View.GONE);
        rlPlayTogetherChargeOne.setVisibility(isFromFastCreate ? View.VISIBLE : View.GONE);
        // Any coupon change recomputes the price, so the amount shown to pay follows the chosen
        // coupon.
        couponStatusView.setOnChooseCouponListener((bean) -> {
            selectedCoupon = bean;
            updatePrice();
        });
    }

    private void updateRemainingText() {
        // Traced through integer division: 10 units gives 20 - (30 / 2) = 5, empty text gives 20 -
        // 20 = 0, and 41 units gives 20 - (-1 / 2) = 20 - 0 = 20.
        int leftNum = MAX_MESSAGE_LENGTH / 2 - (MAX_MESSAGE_LENGTH - ChineseLengthInputFilter.calculateLength(etServiceMessage.getText().toString())) / 2;
        if (leftNum < 0) leftNum = 0;
        tvTextNum.setText(getString(R.string.service_message_left_num, leftNum));
    }

    private void updatePrice() {
        // Resets both to 0 first, so with no category the labels show 0.0.
        this.payAmount = this.totalCharge = 0;
        if (selectedCategory != null && orderCount != 0) {
            int couponPrice = 0;
            if (selectedCoupon != null) {
                // The coupon value is taken in the same fen unit as the charges.
                couponPrice = selectedCoupon.prices;
            }

            // Categories flagged isUseSeniorCharge price by getSeniorsCharge truncated to int; the
            // others use discountPrice.
            if (selectedCategory.isUseSeniorCharge) {
                this.totalCharge = (int) (selectedCategory.getSeniorsCharge() * orderCount);
            } else {
                this.totalCharge = selectedCategory.discountPrice * orderCount;
            }

            // E.g. discountPrice 1500 and count 2 give totalCharge 3000, and a 500 coupon gives
            // payAmount 2500. A coupon larger than the charge is clamped to 0.
            this.payAmount = totalCharge - couponPrice;
            if (this.payAmount < 0) {
                this.payAmount = 0;
            }
        }

        // Shown in yuan-style units by dividing fen by 100.0, e.g. 3000 shows as 30.0 and 2500 as
        // 25.0.
        tvYCoinCount.setText(String.valueOf(this.totalCharge / 100.0));
        tvTotalPriceCount.setText(String.valueOf(this.payAmount / 100.0));
    }

    @CoreEvent(coreClientClass = IPayClient.class)
    public void onQueryMoneyBalance(int result, MoneyBalance balance) {
        YLog.info("CreateOrderActivity", "onQueryMoneyBalance onBalance code: " + result);
        // Only a result code of 0 with a non-null balance updates the stored balance; on failure
        // it keeps its previous value.
        if (result == 0 && balance != null) {
            this.balance = balance.amount;
            // E.g. amount 1234 is shown as 12.34.
            float balanceCount = 1.0f * balance.amount / 100;
            tvPayCount.setText(getString(R.string.lobby_create_order_pay_count, "" + balanceCount));
        }
    }

    /**
     * 指定下单回调
     */
    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onOrderReqResult(OrderRspProto rsp, IEntProtocol protocol) {
        // Both success and failure arrive here; the protocol object tells which kind of order the
        // response belongs to.
        handleOrderResult(rsp, protocol);
    }

    @CoreEvent(coreClientClass = LiveGuestOrderClient.class)
    public void onOrderReqTimeOut() {
        // Clears the flag so the user can tap submit again after the timeout toast.
        isCreating = false;
        Toast.makeText(this, getString(R.string.create_order_time_out), Toast.LENGTH_SHORT).show();
    }


    @CoreEvent(coreClientClass = CategoryListEvent.class)
    public void onSuccessQueryCategotyList(List<CategoryBean> appLiveTypes) {
        // Applies only in quick mode and only while nothing is selected, so a later list event
        // does not override the user's choice.
        if (isFromFastCreate && !ListUtils.isEmpty(appLiveTypes) && selectedCategory == null) {
            // Every entry named "唱歌" is passed to selectCategory in turn, so if there are
            // duplicates the last one stays selected.
            for (int i = 0; i < appLiveTypes.size(); i++) {
                if (ListUtils.isEqual(appLiveTypes.get(i).name, "唱歌")) {
                    selectCategory(appLiveTypes.get(i));
                }
            }
        }
    }

    private void handleOrderResult(OrderRspProto rsp, IEntProtocol protocol) {
        // A null protocol clears the flag and shows nothing.
        if (protocol == null) {
            isCreating = false;
        } else if (rsp != null && rsp.result == 0) {

            // The protocol type chooses the status screen: a quick order opens the quick status
            // and an appointed order opens the appoint status. Each passes the original request
            // together with the response.
            if (protocol != null && protocol instanceof GuestOrderProtocols.OrderQuickProtocol) {
                CreateOrderStatusActivity.startQuickStatus(this, ((GuestOrderProtocols.OrderQuickProtocol) protocol).quickOrder, rsp);
                // Finishing leaves isCreating true, so this instance cannot submit again.
                finish();
            } else if (protocol != null && protocol instanceof GuestOrderProtocols.OrderReqProtocol) {
                CreateOrderStatusActivity.startAppointStatus(this, ((GuestOrderProtocols.OrderReqProtocol) protocol).orderReq, rsp);
                finish();
            } else {
                // A success reply for any other protocol type just re-enables submitting.
                isCreating = false;
            }
        } else {
            isCreating = false;
            YLog.info("CreateOrderActivity", "指定下单失败");
            if (rsp != null) {
                // The server message is shown only when a response object exists; a null rsp fails
                // without a toast.
                Toast.makeText(this, rsp.msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (anchorTypeDialog != null) {
            // Detaches this activity from the cached chooser, so a choice delivered after destroy
            // does not reach its views.
            anchorTypeDialog.setListener(null);
        }
        super.onDestroy();
    }

    private void fillAnchorInfo() {
        if (!isFromFastCreate && anchorUserInfo != null) {
            if (!ListUtils.isEmpty(anchorUserInfo.getAvatars())) {
                // The default avatar is given to the loader; when there are no avatars no load
                // happens and the view keeps its layout image.
                ImageLoaderUtil.loadImage(ivPortrait, anchorUserInfo.getAvatars(), R.drawable.payone_default_avatar);
            }
            tvNickName.setText(NickNameFormatter.format(anchorUserInfo.getName(), 10));
            sexAndAgeView.setAge(anchorUserInfo.getAge());
            if (!ListUtils.isEmpty(anchorUserInfo.getSex())) {
                try {
                    // Sex arrives as a string; a value that does not parse is logged and the sex
                    // view is left unchanged.
                    int sex = Integer.valueOf(anchorUserInfo.getSex());
                    sexAndAgeView.setSex(sex);
                } catch (Exception e) {
                    YLog.error("CreateOrderActivity", e.getMessage());
                }
            }

            // Defaults to the anchor's first service. An existing selection is applied again
            // instead, which also resets the coupon and reloads coupons.
            if (selectedCategory == null &&
                    anchorServiceInfo != null &&
                    !ListUtils.isEmpty(anchorServiceInfo.getList()) &&
                    anchorServiceInfo.getList().size() > 0) {

                selectCategory(anchorServiceInfo.getList().get(0).convertToCategoryBean());
            } else if (selectedCategory != null) {
                selectCategory(selectedCategory);
            }
            // The arrow appears only when there is more than one service, matching the early
            // return in showTypeChooser.
            if (anchorServiceInfo != null && !ListUtils.isEmpty(anchorServiceInfo.getList()) && anchorServiceInfo.getList().size() > 1) {
                ivTypeArrowRight.setVisibility(View.VISIBLE);
            } else {
                ivTypeArrowRight.setVisibility(View.INVISIBLE);
            }

        }
    }

    private void submitOrder() {
        // Clears isCreating, because onClickOrderPay has already set it and no callback will
        // arrive to reset it.
        if (anchorUserInfo == null || selectedCategory == null) {
            isCreating = false;
            return;
        }

        OrderReqProto order = new OrderReqProto();

        // The anchor uid arrives as a string and is parsed to a long for the request.
        order.setAid(Long.parseLong(anchorUserInfo.getUid()));
        order.categoryId = selectedCategory.id;
        order.name = selectedCategory.name;
        order.number = orderCount;
        order.duration = selectedCategory.duration;
        order.unit = selectedCategory.uint;
        // The appointed order sends the category's charge, while the quick order sends
        // discountPrice.
        order.price = selectedCategory.charge;
        order.discount = selectedCategory.discount;
        order.request = etServiceMessage.getText().toString();
        order.setIsSenior(selectedCategory.isSeniorsCategory());
        // The coupon id is read from couponStatusView itself, not from selectedCoupon.
        if (couponStatusView.getSelectedCoupon() != null) {
            order.setCoupon(couponStatusView.getSelectedCoupon().id);
        }

        LiveGuestOrderCore core = ICoreManagerBase.getCore(LiveGuestOrderCore.class);
        core.requestOrder(order);
    }

    private void submitQuickOrder() {
        // Same reset as in submitOrder; quick orders need no anchor, only a category.
        if (selectedCategory == null) {
            isCreating = false;
            return;
        }

        OrderQuickProto order = new OrderQuickProto();
        order.categoryId = selectedCategory.id;
        // The quick order carries the sex chosen in the sex dialog, which defaults to any sex.
        order.sex = this.sex;
        order.name = selectedCategory.name;
        order.number = orderCount;
        order.duration = selectedCategory.duration;
        order.unit = selectedCategory.uint;
        order.price = selectedCategory.discountPrice;
        order.discount = selectedCategory.discount;
        order.request = etServiceMessage.getText().toString();
        if (couponStatusView.getSelectedCoupon() != null) {
            order.setCoupon(couponStatusView.getSelectedCoupon().id);
        }

        LiveGuestOrderCore core = ICoreManagerBase.getCore(LiveGuestOrderCore.class);
        // The response comes back through onOrderReqResult, and a timeout comes through
        // onOrderReqTimeOut.
        core.requestQuickOrder(order);
    }

    private void showRechargeDialog() {
        new DialogLinkManager(this).showOkCancelDialog(getString(R.string.create_order_pay_count_not_enough),
                getString(R.string.create_order_recharge_confirm),
                getString(R.string.create_order_recharge_cancel),
                new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOk() {
                        // Only the confirm button acts; cancel just closes the dialog.
                        gotoRecharge();
                    }
                });
    }

    private void gotoRecharge() {
        // 跳转到充值
        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toRechargeActivity(this, false);
        }
    }

    private void showTypeChooser() {
        // This returns before the quick-mode branch below whenever the anchor has one service or
        // none.
        if (anchorServiceInfo == null || ListUtils.isEmpty(anchorServiceInfo.getList()) || anchorServiceInfo.getList().size() <= 1) {
            return;
        }
        // The component is created once and shown again on later taps, so it keeps the list it was
        // built with.
        if (anchorTypeDialog != null) {
            anchorTypeDialog.show(getSupportFragmentManager(), "");
        } else {

            if (!isFromFastCreate) {
                List<CategoryBean> categoryBeans = new ArrayList<>();
                if (anchorServiceInfo != null && !ListUtils.isEmpty(anchorServiceInfo.getList())) {
                    for (int i = 0; i < anchorServiceInfo.getList().size(); i++) {
                        // Each anchor service is converted to a CategoryBean so the chooser and
                        // selectCategory work with one type.
                        categoryBeans.add(anchorServiceInfo.getList().get(i).convertToCategoryBean());
                    }
                }
                // -1 marks no current selection; -3 is passed through as given.
                anchorTypeDialog = ChooseAnchorTypeComponent.newInstance(getSupportFragmentManager(),
                        isFromFastCreate,
                        categoryBeans,
                        selectedCategory == null ? -1 : selectedCategory.id,
                        -3);
            } else {
                anchorTypeDialog = ChooseAnchorTypeComponent.newInstance(getSupportFragmentManager(),
                        isFromFastCreate,
                        new ArrayList<>(),
                        selectedCategory != null ? selectedCategory.id : -1,
                        -3);
            }
            // The listener goes to the new instance, and onDestroy removes it again.
            anchorTypeDialog.setListener(new ChooseAnchorTypeComponent.CategorySelectListener() {
                @Override
                public void onCategoryChosen(CategoryBean category) {
                    // A null choice is ignored and keeps the current category.
                    if (category != null) {
                        selectCategory(category);
                    }
                }
            });
        }
    }

    private void selectCategory(CategoryBean category) {
        // This is the only place selectedCategory is assigned, and every later step reads from it.
        selectedCategory = category;

        tvOrderType.setText(selectedCategory.name);
        int price = 0;
        // Uses the same rule as updatePrice, but for one unit, e.g. discountPrice 1500 gives the
        // label "15.0Y币/" followed by the unit.
        if (selectedCategory.isUseSeniorCharge) {
            price = (int) selectedCategory.getSeniorsCharge();
        } else {
            price = selectedCategory.discountPrice;
        }
        tvOrderTypeChargeOne.setText(price / 100.0 + "Y币/" + selectedCategory.uint);
        tvOrderCount.setText("" + orderCount);
        // Clears the coupon before updatePrice, so the price first shows with no discount.
        this.selectedCoupon = null;
        updatePrice();
        // Loads usable coupons for the category id and the price before any coupon, e.g. 1500 × 2
        // = 3000.
        couponStatusView.loadUsableCoupons(selectedCategory.id, price * orderCount);
    }

    private void showSexChooser() {
        OrderPopupUtils.showGenderOptionDialog(this, new OptionDialog.OptionListener() {
            @Override
            public void onOptionSelected(int which, OptionDialog.Option option) {
                // Stores the option id as the order sex and shows the option text; nothing is
                // recalculated because sex does not change the price.
                CreateOrderActivity.this.sex = option.id;
                tvOrderSex.setText(option.text);
            }
        });
    }
}
