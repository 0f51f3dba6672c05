/*
 * Holds one coupon as a marshallable record. marshall and unmarshall walk the same seven fields in
 * the same order. The helper methods derive the free flag from type, and a formatted expiry string
 * and the expired status from expiration_time.
 */
package com.yy.mobile.plugin.playtogether.core.coupon;

import android.text.TextUtils;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.PacketReader;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class CouponBean implements Marshallable, Serializable {

    public long id;
    public String name;
    public int type;          // 2 兑换卷（免费）
    public String descr;
    public int prices;
    /**
     * Stored in seconds, not milliseconds; both expiry helpers multiply it by 1000 before
     * formatting or comparing.
     */
    public long expiration_time;
    public int state;


    @Override
    public void marshall(PacketWriter pw) {
        pw.writeLong(id);
        pw.writeString(name);
        pw.writeInt(type);
        pw.writeString(descr);
        pw.writeInt(prices);
        pw.writeLong(expiration_time);
        pw.writeInt(state);

    }

    @Override
    public void unmarshall(PacketReader pr) {
        id = pr.readLong();
        name = pr.readString();
        type = pr.readInt();
        descr = pr.readString();
        prices = pr.readInt();
        expiration_time = pr.readLong();
        // Read as an unsigned 32-bit value and narrowed with intValue, while marshall writes it
        // with writeInt.
        state = pr.readUint32().intValue();
    }


    @Override
    public String toString() {
        return "CouponBean {" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", descr='" + descr + '\'' +
                ", prices='" + prices + '\'' +
                ", expiration_time='" + expiration_time + '\'' +
                ", state='" + state + '\'' +
                '}';
    }

    public boolean isFree() {
        return type == 2;
    }

    public String getExpirationTime() {
        return getExpirationTime(null);
    }

    public String getExpirationTime(String format) {
        // A null or empty pattern falls back to the built-in one, which is how the no-argument
        // overload gets the default text.
        if (TextUtils.isEmpty(format)) {
            format = "有效期至： yyyy.MM.dd";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // expiration_time is in seconds
        return simpleDateFormat.format(expiration_time * 1000L);
    }

    public boolean isExpired() {
        // Example: expiration_time 100 becomes 100000 ms, so any current time after that instant
        // counts as expired; exactly equal does not.
        return System.currentTimeMillis() > (expiration_time * 1000);
    }
}
