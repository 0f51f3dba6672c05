package com.yy.mobile.plugin.playtogether.core.coupon.querycoupon;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.utils.DateUtil;
import com.yy.mobile.util.ListUtils;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PreferenceManager;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.dkr;
import io.reactivex.functions.Consumer;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Queries the logged-in user's coupons and asks clients to show the coupon tip at most once per
 * calendar day.
 */
public class QueryCouponCoreImpl extends AbstractBaseCore implements QueryCouponCore {
    private Disposable delayDisposable;

    public QueryCouponCoreImpl() {
        // Registration routes the CoreEvent methods below. Registering the protocols lets replies
        // decode into QueryCouponResponse.
        ICoreManagerBase.register(this);
        QueryCouponProtos.registerProtocols();
    }

    /**
     * Always asks for page 1 with 10 items.
     */
    public void queryFirstPage(int state) {
        queryLoginUserCoupons(state, 10, 1);
    }

    /**
     * @param state 查询的优惠券状态
     * @param pageSize 查询多少条
     * @param pageNo 第几页
     */
    public void queryLoginUserCoupons(int state, int pageSize, int pageNo) {
        if (LoginUtil.isLogin()) {
            queryCoupons(LoginUtil.getUid(), state, pageSize, pageNo);
        } else {
            YLog.warn(this, "[queryLoginUserCoupons] unLogin, so can't query Login User Coupons");
        }
    }

    public void queryCoupons(long uid, int state, int pageSize, int pageNo) {
        YLog.info("QueryCouponCoreImpl", "[queryCoupons] uid =" + uid + ";state=" + state + ";pageSize=" + pageSize + ";pageNo=" + pageNo);
        sendEntRequest(new QueryCouponProtos.QueryCouponRequest(uid, state, pageSize, pageNo));
    }


    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveWithContext(final IEntProtocol protocol, final EntContextV2 context) {
        // Only replies of the coupon service that carry context data go further, since every
        // IEntClient reply reaches this method.
        if (!ListUtils.isEqual(QueryCouponProtos.CouponServiceType.couponServiceType, protocol.getMaxType())
                || null == context || null == context.getData())
            return;

        Uint32 type = protocol.getMinType();
        YLog.info("QueryCouponCoreImpl", "onReceiveWithContext, mintype:" + type);
        if (ListUtils.isEqual(type, QueryCouponProtos.QueryCouponResponse.responseType)) {
            QueryCouponProtos.QueryCouponResponse queryCouponResponse = (QueryCouponProtos.QueryCouponResponse) protocol;
            if (queryCouponResponse.proto.result == 0) {
                // shouldShowCouponTips marks today as shown whenever it returns true. It is only
                // reached when total > 0, so an empty result does not use up the day.
                if (queryCouponResponse.proto.total > 0 && shouldShowCouponTips()) {
                    notifyClients(CouponTipsClient.class, "showCouponTipsFiveSeconds");
                }
            } else {
                YLog.warn("QueryCouponCoreImpl", "onGetQueryCoupon result != 0");
            }
        }
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onError(final IEntProtocol protocol, final EntError error) {
        if (QueryCouponProtos.CouponServiceType.couponServiceType.equals(protocol.getMaxType())) {
            YLog.info("QueryCouponCoreImpl", "onError");
        }
    }

    /**
     * 是否今天显示过优惠劵弹窗
     */
    private boolean isCouponTipsShownToday() {
        // 0 means the tip was never shown, and that never counts as the same day as now.
        long lastTime = PreferenceManager.getInstance().getLong("lastCouponShowTime", 0L);
        return DateUtil.isSameDay(Calendar.getInstance(), lastTime);
    }

    // 第一次查询优惠劵弹窗逻辑
    public boolean shouldShowCouponTips() {
        if (isCouponTipsShownToday()) {
            return false;
        } else {
            PreferenceManager.getInstance().putLong("lastCouponShowTime", System.currentTimeMillis());
            return true;
        }
    }


    /**
     * 今天未显示过优惠劵提示时，5秒后查询登录用户优惠劵
     */
    @Override
    public void scheduleCouponTips() {
        // Skips the delayed query if the tip was already shown today. The reply handler checks
        // again through shouldShowCouponTips before showing anything.
        if (!isCouponTipsShownToday()) {
            //调接口查询，返回后调判断逻辑：查看今天是否弹出过，没有弹出过并且num>0就弹出，弹出后再记录下当前时间
            delayDisposable = dkr.abat(5, TimeUnit.SECONDS)
                    .abgy(AndroidSchedulers.mainThread())
                    .abkn(new Consumer<Long>() {
                        @Override
                        public void accept(@NonNull Long aLong) {
                            queryFirstPage(1);
                        }
                    });
        }
    }

}
