/*
 * Shows a row with the coupon chosen for an order, or a no-coupon message, and reports each change
 * to a CouponSelectListener. loadUsableCoupons stores the category and price, clears the choice
 * and asks UseCouponCore for coupons. The answer arrives as a UsableCouponClient event in
 * onGetUsableCoupon, which keeps the proto and shows its coupon when the result is usable. Tapping
 * the row either hands control to an OnChooseClickListener or opens ChooseCouponFragment with the
 * current choice and list, whose pick comes back through setAvailableCoupon.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.coupon;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UsableCouponClient;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UseCouponCore;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.proto.UseCouponProto;
import com.yy.mobile.plugin.playtogether.ui.fragment.ChooseCouponFragment;
import com.yy.mobile.util.ListUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;

/**
 * a View for showing usable coupon status
 */
public class CouponStatusView extends RelativeLayout {

    /**
     * Bound by ButterKnife.bind in the constructor; inflate with attachToRoot true returns this
     * view itself, so these fields of this object are the ones bound.
     */
    @BindView(R.id.rl_play_together_coupon)
    RelativeLayout rlPlayTogetherCoupon;
    @BindView(R.id.tv_coupon_status)
    TextView tvCouponStatus;
    @BindView(R.id.tv_coupon_tip)
    TextView tvCouponTip;
    @BindView(R.id.iv_sex_arrow_right)
    ImageView ivSexArrowRight;

    private long categoryId;
    private long totalPrice;
    private ChooseCouponFragment.CouponSelectListener chooseCouponListener;
    private UseCouponProto couponInfo;
    private CouponBean selectedCoupon;

    /**
     * Color resource for the tip text, taken from csv_tipTextColor or defaulting to
     * text_splitter_gray; read once in the constructor.
     */
    private int textColorRes ;

    /**
     * Size handed to ChooseCouponFragment.show; by default the picker wraps its height and fills
     * the width.
     */
    private int choosePopHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int choosePopWidth = ViewGroup.LayoutParams.MATCH_PARENT;

    private OnChooseClickListener chooseClickListener;


    public CouponStatusView(Context context) {
        this(context, null);
    }

    public CouponStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Binding has to come before setTextColor, since tvCouponTip is null until ButterKnife fills
     * it.
     */
    public CouponStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The resource id is copied into a field before recycle, after which the TypedArray must
        // not be read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CouponStatusView);
        textColorRes = array.getResourceId(R.styleable.CouponStatusView_csv_tipTextColor, R.color.text_splitter_gray);   // default value
        array.recycle();

        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.layout_coupon_status_item, this, true);
        ButterKnife.bind(rootView);

        // Subscribes at construction and again in onAttachedToWindow, and unsubscribes in
        // onDetachedFromWindow, so a view attached again gets coupon events again.
        ICoreManagerBase.addClient(this);
        tvCouponTip.setTextColor(getResources().getColor(textColorRes));
    }

    /**
     * A set OnChooseClickListener replaces the built-in picker; without one and without a top
     * activity, the tap does nothing.
     */
    @OnClick(R.id.rl_play_together_coupon)
    public void onViewClicked() {
        if (chooseClickListener != null) {
            chooseClickListener.onChooseClick();
        } else {
            FragmentActivity activity = ActivityHelper.getTopActivity();
            if (activity == null) {
                return;
            }
            // The picker receives the current choice and the last received proto, which is null if
            // no reply has arrived yet. Its pick goes to setAvailableCoupon, which updates the
            // text and informs chooseCouponListener.
            ChooseCouponFragment.show(activity.getSupportFragmentManager(),
                    selectedCoupon, couponInfo,
                    new ChooseCouponFragment.CouponSelectListener() {
                        @Override
                        public void onCouponSelected(CouponBean selected) {
                            setAvailableCoupon(selected);
                        }
                    }, choosePopHeight, choosePopWidth);
        }
    }

    /**
     * selectedCoupon is cleared at once, so getSelectedCoupon returns null until the reply sets a
     * coupon. The reply comes later through onGetUsableCoupon and only reaches a registered view.
     */
    public void loadUsableCoupons(long categoryId, long totalPrice) {
        this.categoryId = categoryId;
        this.totalPrice = totalPrice;
        selectedCoupon = null;
        ICoreManagerBase.getCore(UseCouponCore.class).useCoupon(categoryId, totalPrice);
    }

    /**
     * A result of 0 with a non-empty coupon list shows the proto's coupon field; a null proto, any
     * other result or an empty list shows the no-coupon text.
     */
    private void setCouponName(UseCouponProto couponInfo) {
        if (couponInfo == null) {
            // not got usable coupons info
            showNoCoupon();
        } else {
            if (couponInfo.result == 0 && !ListUtils.isEmpty(this.couponInfo.coupons)) {
                // 优惠券列表不为空，显示优惠券部分儿
                setAvailableCoupon(couponInfo.coupon);
            } else {
                showNoCoupon();
            }
        }

    }

    /**
     * Reports null to chooseCouponListener so the owner learns that no coupon applies.
     */
    private void showNoCoupon() {
        tvCouponStatus.setTextColor(getContext().getResources().getColor(R.color.font_color_8) );
        tvCouponStatus.setText(getContext().getString(R.string.coupon_no_available));
        if (chooseCouponListener != null) {
            chooseCouponListener.onCouponSelected(null);
        }
    }

    public void setAvailableCoupon(CouponBean coupon) {
        if (coupon == null || coupon.isExpired()) {
            // no available coupon
            showNoCoupon();
            return;
        }
        this.selectedCoupon = coupon;

        // Integer division drops the remainder: a prices value of 1250 gives 12.
        Integer priceY = coupon.prices/100;
        String prefix = coupon.name + " " + getContext().getString(R.string.coupon_minus)+ " ";
        String suffix = " " + getContext().getString(R.string.create_order_y_bi);
        // The text is prefix, number, suffix, and the spans below color these parts by their
        // lengths. With a prefix of length 8 and priceY 12, the ranges are 0–8, 8–10 and 10 to the
        // end, with the number in font_color_1.
        String priceContent = prefix + priceY + suffix;
        SpannableString priceContentSpan = new SpannableString(priceContent);

        priceContentSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_1d1d1d)),
                0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceContentSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.font_color_1)),
                prefix.length(), prefix.length() + priceY.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceContentSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_1d1d1d)),
                prefix.length() + priceY.toString().length(), priceContentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvCouponStatus.setText(priceContentSpan);
        // Reported after the text is set, both for a coupon picked in the fragment and for one
        // from the server reply.
        if (chooseCouponListener != null) {
            chooseCouponListener.onCouponSelected(coupon);
        }
    }

    /**
     * Stores the proto before calling setCouponName, because that method reads this.couponInfo for
     * its list check.
     */
    @CoreEvent(coreClientClass = UsableCouponClient.class)
    public void onGetUsableCoupon(UseCouponProto result) {
        this.couponInfo = result;
        setCouponName(result);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration on every attach pairs with removeClient on detach, so only an attached view
        // receives coupon events.
        ICoreManagerBase.addClient(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ICoreManagerBase.removeClient(this);
        super.onDetachedFromWindow();
    }

    public CouponBean getSelectedCoupon() {
        return this.selectedCoupon;
    }


    /**
     * Last proto delivered by the event, or null before the first reply.
     */
    public UseCouponProto getCouponInfo() {
        return this.couponInfo;
    }

    /**
     * Called on every change shown: with the chosen coupon, or with null when none applies.
     */
    public void setOnChooseCouponListener(ChooseCouponFragment.CouponSelectListener listener) {
        this.chooseCouponListener = listener;
    }

    public void setChoosePopHeight(int height) {
        this.choosePopHeight = height;
    }
    public void setChoosePopWidth(int width) {
        this.choosePopWidth = width;
    }

    /**
     * When set, taps call this instead of opening ChooseCouponFragment; setting null restores the
     * built-in picker.
     */
    public void setOnClickChooseCouponListener(OnChooseClickListener listener) {
        this.chooseClickListener = listener;
    }

    /**
     * when pick a coupon, caller can setOnClickChooseCouponListener to set his or her own popup view
     */
    public interface OnChooseClickListener {
        void onChooseClick();
    }

}
