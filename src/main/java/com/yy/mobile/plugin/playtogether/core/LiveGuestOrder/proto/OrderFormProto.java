/*
 * Holds the order form that subclasses send. marshallForm writes the fields in a fixed order and
 * unmarshall reads nothing, so forms are only sent, not received. The coupon and the senior flag
 * are kept as strings in extendInfo and converted by their setters and getters.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The order form both order requests carry: category, count, duration, price and the guest's
 * remark. The coupon and the senior flag travel in extendInfo.
 */
public abstract class OrderFormProto implements Marshallable, Serializable {

    public int categoryId;
    public String name;
    public int number;
    public int duration;
    public String unit;
    public int price;
    public int discount;
    public String request;
    public HashMap<String, String> extendInfo = new HashMap<String, String>();

    public void setCoupon(long couponId) {
        extendInfo.put("couponId", String.valueOf(couponId));
    }

    /**
     * A missing coupon key gives 0. setCoupon(42) stores "42", which comes back as 42. A value
     * that is not a decimal long makes Long.parseLong throw NumberFormatException.
     */
    public long getCouponId() {
        String couponId = extendInfo.get("couponId");
        return couponId == null ? 0 : Long.parseLong(couponId);
    }

    public void setIsSenior(boolean isSenior) {
        extendInfo.put("isSenior", isSenior ? "1" : "0");
    }

    /**
     * Only the exact string "1" counts as senior. A missing key or "0" gives false.
     */
    public boolean getIsSenior() {
        return "1".equals(extendInfo.get("isSenior"));
    }

    /** categoryId, name, number, duration, unit, price, discount, request, then extendInfo. */
    protected void marshallForm(PacketWriter packer) {
        // Ints and strings go out in the listed order, with the map last. The receiver decodes by
        // position, so reordering or inserting a field shifts every later one.
        packer.writeInt(categoryId);
        packer.writeString(name);
        packer.writeInt(number);
        packer.writeInt(duration);
        packer.writeString(unit);
        packer.writeInt(price);
        packer.writeInt(discount);
        packer.writeString(request);
        MarshallHelper.marshallStringMap(packer, extendInfo);
    }

    @Override
    public void unmarshall(PacketReader unpacker) {

    }
}
