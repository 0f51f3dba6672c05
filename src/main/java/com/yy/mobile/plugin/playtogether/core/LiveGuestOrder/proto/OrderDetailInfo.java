/*
 * Decodes an order's detail from a PacketReader and reads extra values out of its extension map.
 * unmarshall fills the typed fields in wire order. isNew, getScore and getTags look up the keys
 * "isNew", "score" and "tags" in the decoded map and return a default when the map or the key is
 * missing.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto;

import android.text.TextUtils;

import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务订单详情
 */
public class OrderDetailInfo implements Marshallable{

    public long orderId;
    public int orderStatus;
    public long price;
    public long startTime;
    public long endTime;
    public String title;
    public String description;
    public int rank;
    public int level;
    public int scoreLevel;
    public int duration;
    public Map<String, String> extendInfo = new HashMap<String, String>();

    @Override
    public void marshall(PacketWriter packer) {

    }

    @Override
    public void unmarshall(PacketReader unpacker) {
        // orderId is an unsigned 64-bit value, and price is an unsigned 32-bit value widened to
        // long.
        this.orderId = unpacker.readUint64().longValue();
        this.orderStatus = unpacker.readUint32().intValue();
        this.price = unpacker.readUint32().longValue();
        this.startTime = unpacker.readLong();
        this.endTime = unpacker.readLong();
        this.title = unpacker.readString();
        this.description = unpacker.readString();
        // level is read before rank even though rank is declared first; rank is the only signed
        // int in this group.
        this.level = unpacker.readUint32().intValue();
        this.rank = unpacker.readInt();
        this.scoreLevel = unpacker.readUint32().intValue();
        this.duration = unpacker.readUint32().intValue();
        UnmarshallHelper.readStringMap(unpacker, extendInfo);
    }

    public boolean isNew(){
        // True only when the value is exactly "1"; a missing key gives null, which never equals
        // "1".
        return extendInfo == null ? false :TextUtils.equals(extendInfo.get("isNew"), "1");
    }

    public int getScore(){
        if (extendInfo != null) {
            String score = extendInfo.get("score");
            // A missing or empty value gives 0 and "12" gives 12; any non-numeric text makes
            // Integer.parseInt throw NumberFormatException.
            return TextUtils.isEmpty(score) ? 0 : Integer.parseInt(score);
        }
        return 0;
    }

    public String[] getTags(){
        if (extendInfo == null) return null;
        String tags = extendInfo.get("tags");
        // Splits on commas: "a,b" gives [a, b], "a,b," also gives [a, b] because split drops
        // trailing empty strings, and "" gives a single empty string. A missing key gives null.
        return tags == null ? null :tags.split(",");
    }
}
