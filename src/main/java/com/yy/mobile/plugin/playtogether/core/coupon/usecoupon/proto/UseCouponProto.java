/*
 * Reads a usable-coupon reply field by field in wire order; the class is only read, since marshall
 * writes nothing.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.proto;

import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Body of a usable-coupon reply: result (0 ok), the best coupon for the order, the coupons that
 * can be used, those that cannot, then extendInfo.
 */
public class UseCouponProto implements Marshallable, Serializable {
    public int result;
    public CouponBean coupon;
    /**
     * The two lists and the map are created with the object, so they are non-null even before a
     * reply is read.
     */
    public List<CouponBean> coupons = new ArrayList<>();
    public List<CouponBean> unavailableCoupons = new ArrayList<>();
    public HashMap<String, String> extendInfo = new HashMap<String, String>();

    @Override
    public void marshall(PacketWriter out) {

    }

    @Override
    public void unmarshall(PacketReader in) {
        result = in.readInt();
        // A fresh CouponBean is built on each read and filled from the next bytes, so coupon holds
        // a new bean after every unmarshall.
        coupon = new CouponBean();
        coupon.unmarshall(in);
        UnmarshallHelper.unmarshallList(in, coupons, CouponBean.class);
        UnmarshallHelper.unmarshallList(in, unavailableCoupons, CouponBean.class);
        UnmarshallHelper.readStringMap(in, extendInfo);
    }
}
