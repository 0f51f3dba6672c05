/*
 * Holds the body of a coupon query reply: a result code, a total count, a list of CouponBean
 * entries and a string map. The fields are written and read in the same order.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.querycoupon;

import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryCouponProto implements Marshallable, Serializable {
    public int result = 0;    //查询结果 0：正常
    public int total = 0;     //总个数
    public List<CouponBean> couponBeans;
    public Map<String, String> extendInfo = new HashMap<String, String>();

    @Override
    public void marshall(PacketWriter out) {
        out.writeInt(result);
        out.writeInt(total);   //总个数
        if (couponBeans == null) {
            // A null list is replaced with an empty list before writing, which also changes the
            // field on this object.
            couponBeans = new ArrayList<>();
        }
        MarshallHelper.marshallList(out, couponBeans);
        if (extendInfo != null) {
            MarshallHelper.marshallStringMap(out, extendInfo);
        }
    }

    @Override
    public void unmarshall(PacketReader in) {
        result = in.readInt();
        total = in.readInt();
        // Each decode starts from a new list, so entries from an earlier decode are dropped.
        couponBeans = new ArrayList<>();
        UnmarshallHelper.unmarshallList(in, couponBeans, CouponBean.class);
        // Fills the existing extendInfo map instead of a new one, so keys left from before remain
        // unless the read overwrites them.
        UnmarshallHelper.readStringMap(in, this.extendInfo);
    }

    @Override
    public String toString() {
        return "QueryCouponProto{" +
                "result=" + result +
                ", total=" + total +
                ", couponBeans=" + couponBeans.toString() +
                ", extendInfo=" + extendInfo.toString() +
                '}';
    }
}
