/*
 * Describes one purchasable service category and converts it to and from the protocol wire format.
 * It carries the category's price, duration, unit and a free-form extension map. marshall and
 * unmarshall walk the same fields in the same order and end with the extendInfo string map. The
 * display helpers turn the raw integer price and duration into text. The senior-related helpers
 * read and write flags kept as string values inside extendInfo.
 */
package com.yy.mobile.plugin.playtogether.core.entity;

import android.content.Context;
import android.text.Html;

import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CategoryBean implements Marshallable, Serializable {
    public int id;
    public String name;
    public int icon;
    public String url;
    public String img;
    /**
     * Length in seconds, as getDuration formats it.
     */
    public int duration;
    public int chargeId;
    /**
     * Price in hundredths of the display unit, since getCharge divides it by 100.
     */
    public int charge;
    public String uint;
    public int discount;
    public int discountPrice;
    public String rule;
    public int owned;
    public Map<String,String> extendInfo = new HashMap<String, String>();

    public int inService;
    public int group;

    public boolean isUseSeniorCharge;

    /**
     * The sequence of writes here is the wire layout and must match unmarshall exactly. Inserting
     * or reordering a write shifts every later field for the reader.
     */
    public void marshall(PacketWriter packetWriter) {
        packetWriter.writeInt(id);
        packetWriter.writeString(name);
        packetWriter.writeInt(icon);
        packetWriter.writeString(url);
        packetWriter.writeString(img);
        packetWriter.writeInt(duration);
        packetWriter.writeInt(chargeId);
        packetWriter.writeInt(charge);
        packetWriter.writeString(uint);
        packetWriter.writeInt(discount);
        packetWriter.writeInt(discountPrice);
        packetWriter.writeString(rule);
        packetWriter.writeInt(owned);
        packetWriter.writeInt(inService);
        packetWriter.writeInt(group);
        if(extendInfo != null)
            MarshallHelper.marshallStringMap(packetWriter,extendInfo);
    }

    public CharSequence getDes(Context activity){
        // Formats plan_category_des with the unit and the formatted duration. That text becomes
        // the second argument of plan_category_des2, after the formatted price, and the result is
        // parsed as HTML.
        return Html.fromHtml(activity.getString(R.string.plan_category_des2, this.getCharge(), activity.getString(R.string.plan_category_des, this.uint, this.getDuration())));
    }

    public void unmarshall(PacketReader packetReader) {
        id = packetReader.readInt();
        name = packetReader.readString();
        icon = packetReader.readInt();
        url= packetReader.readString();
        img = packetReader.readString();
        duration = packetReader.readInt();
        chargeId = packetReader.readInt();
        charge = packetReader.readInt();
        uint = packetReader.readString();
        discount = packetReader.readInt();
        discountPrice = packetReader.readInt();
        rule = packetReader.readString();
        owned = packetReader.readInt();
        inService = packetReader.readInt();
        group = packetReader.readInt();
        UnmarshallHelper.readStringMap(packetReader,extendInfo);
    }

    public String getDuration() {
        // Examples: 45 gives 45秒, 90 gives 1分钟30秒 and 120 gives 2分钟. The %2d width pads a
        // one-digit remainder, so 65 gives 1分钟 5秒.
        if (duration < 60) {
            return String.valueOf(duration) + "秒";
        } else if (duration % 60 != 0) {
            return String.format("%1d分钟%2d秒", duration / 60, duration % 60);
        } else {
            return duration / 60 + "分钟";
        }
    }

    public String getCharge() {
        // Whole amounts drop the decimal part, so 1500 gives 15. A value like 1550 goes through
        // double division and gives 15.5.
        if (charge % 100 == 0) {
            return String.valueOf(charge / 100);
        } else {
            return String.valueOf((double)charge / 100);
        }
    }

    public long getSeniorsCharge() {
        if (extendInfo == null) {
            return 0;
        }
        String chargeVal = extendInfo.get("sCharge");
        if (chargeVal == null) {
            return 0;
        }
        // Long.valueOf throws NumberFormatException if the sCharge value is not a number. A
        // missing map or key yields 0 instead.
        return Long.valueOf(chargeVal);
    }

    public boolean isSeniorsCategory() {
        boolean result = false;
        if (extendInfo != null) {
            String senior = extendInfo.get("senior");
            if (senior != null) {
                // Integer.valueOf throws on a non-numeric value. Any number other than 1 means the
                // category is not senior.
                result = Integer.valueOf(senior) == 1;
            }
        }
        return result;
    }

    public void setIsSenior(int senior) {
        if (extendInfo == null) {
            extendInfo = new HashMap<String, String>();
        }
        // Stores the flag under the same key isSeniorsCategory reads, creating the map first when
        // it is null.
        extendInfo.put("senior", String.valueOf(senior));
    }
}
