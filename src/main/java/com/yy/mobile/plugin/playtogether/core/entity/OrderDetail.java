/*
 * Holds one order between an anchor and a user: both parties' profiles, the ordered CategoryBean,
 * quantity, status, channel ids, timestamps, and rating and comment data. Two string maps carry
 * status details and extensions. marshall and unmarshall traverse the fields in one fixed order,
 * with the category's own fields embedded inline after anchorType, so any change must be made on
 * both sides. The getters derive values from the category and from the statusInfo and extendInfo
 * maps, each with its own fallback when a key is absent.
 */
package com.yy.mobile.plugin.playtogether.core.entity;

import android.text.TextUtils;

import com.yy.mobile.util.ListUtils;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetail implements Marshallable, Serializable {
    public long id;
    public long aid;
    public String anchorAvarter = "";
    public String anchorNickName = "";
    public int anchorSex;
    public int anchorAge;
    public long uid;
    public String userAvarter = "";
    public String userNickName = "";
    public int userSex;
    public int userAge;
    public int anchorType;
    public CategoryBean categoryBean = new CategoryBean();
    public int number;
    public String total;
    public int status;
    public int isLive;
    public long sid;
    public long ssid;
    public String decription;
    public Long createTime;
    public Long beginTime;
    public Long endTime;
    public int star = 0;
    public int refundable;
    public int appealable;
    public int anchorInvited;
    public Integer commentType = 0;
    public String commentTime;
    public List<String> tags;
    public Map<String, String> statusInfo = new HashMap<String, String>();

    public Map<String, String> extendInfo = new HashMap<String, String>();

    @Override
    public void marshall(PacketWriter packetWriter) {
        packetWriter.writeLong(id);
        // aid and uid travel as unsigned 32-bit values and are widened back to long on reading.
        // Read values therefore lie between 0 and 4294967295.
        packetWriter.writeUint32(new Uint32(aid));
        packetWriter.writeString(anchorAvarter);
        packetWriter.writeString(anchorNickName);
        packetWriter.writeInt(anchorSex);
        packetWriter.writeInt(anchorAge);
        packetWriter.writeUint32(new Uint32(uid));
        packetWriter.writeString(userAvarter);
        packetWriter.writeString(userNickName);
        packetWriter.writeInt(userSex);
        packetWriter.writeInt(userAge);
        packetWriter.writeInt(anchorType);
        // A missing category is replaced with a default one so that its nested fields still occupy
        // their place in the stream.
        if(categoryBean == null){
            categoryBean = new CategoryBean();
        }
        categoryBean.marshall(packetWriter);
        packetWriter.writeInt(number);
        packetWriter.writeString(total);
        packetWriter.writeInt(status);
        packetWriter.writeInt(isLive);
        packetWriter.writeLong(sid);
        packetWriter.writeLong(ssid);
        packetWriter.writeString(decription);
        // Times never set are written as 0.
        packetWriter.writeLong(createTime == null ? 0L : createTime);
        packetWriter.writeLong(beginTime == null ? 0L : beginTime);
        packetWriter.writeLong(endTime == null ? 0L : endTime);
        packetWriter.writeInt(star);
        packetWriter.writeInt(refundable);
        packetWriter.writeInt(appealable);
        packetWriter.writeInt(anchorInvited);
        packetWriter.writeInt(commentType);
        packetWriter.writeString(commentTime);

        // A null list or map is replaced by an empty one so that its slot is always written.
        if(tags == null)
            tags = new ArrayList<String>();
        MarshallHelper.marshalStringList(packetWriter, tags);
        if(statusInfo == null)
            statusInfo = new HashMap<String, String>();
        MarshallHelper.marshallStringMap(packetWriter, statusInfo);
        if(extendInfo == null)
            extendInfo = new HashMap<String, String>();
        MarshallHelper.marshallStringMap(packetWriter, extendInfo);
    }

    @Override
    public void unmarshall(PacketReader packetReader) {
        id = packetReader.readLong();
        aid = packetReader.readUint32().longValue();
        anchorAvarter = packetReader.readString();
        anchorNickName = packetReader.readString();
        anchorSex = packetReader.readInt();
        anchorAge = packetReader.readInt();
        uid = packetReader.readUint32().longValue();
        userAvarter = packetReader.readString();
        userNickName = packetReader.readString();
        userSex = packetReader.readInt();
        userAge = packetReader.readInt();
        anchorType = packetReader.readUint32().intValue();
        // A fresh CategoryBean is created on every read, so nothing from an earlier decode or from
        // the field initializer carries into the result.
        categoryBean = new CategoryBean();
        categoryBean.unmarshall(packetReader);
        number = packetReader.readUint32().intValue();
        total = packetReader.readString();
        status = packetReader.readUint32().intValue();
        isLive = packetReader.readUint32().intValue();
        sid = packetReader.readLong();
        ssid = packetReader.readLong();
        decription = packetReader.readString();
        // After a read the three time fields are always non-null boxed values, and they are 0 when
        // the sender had none set.
        createTime = packetReader.readLong();
        beginTime = packetReader.readLong();
        endTime = packetReader.readLong();
        star = packetReader.readUint32().intValue();
        refundable = packetReader.readUint32().intValue();
        appealable = packetReader.readUint32().intValue();
        anchorInvited = packetReader.readUint32().intValue();
        commentType = packetReader.readUint32().intValue();
        commentTime = packetReader.readString();

        // tags is always replaced with a new list, so a decoded order never shares a list with
        // earlier state.
        tags = new ArrayList<String>();
        UnmarshallHelper.unmarshalStringList(packetReader, tags);

        // statusInfo is recreated only when it is null. extendInfo is read into whatever map the
        // field currently holds.
        if(statusInfo == null)
            statusInfo = new HashMap<String, String>();
        UnmarshallHelper.readStringMap(packetReader, statusInfo);
        UnmarshallHelper.readStringMap(packetReader, extendInfo);
    }

    public int getServiceTime() {
        // Total service length is the per-unit duration times the quantity; for example, a
        // duration of 1800 with number 2 gives 3600.
        return categoryBean.duration * number;
    }

    public String getOrderContent() {
        // Unlike the other statusInfo getters, this returns null when the map or the key is
        // missing.
        return statusInfo == null ? null : statusInfo.get("orderContent");
    }

    public String getRefundReason() {
        if (statusInfo != null && statusInfo.containsKey("refundReason")){
            return statusInfo.get("refundReason");
        }else {
            return "";
        }
    }

    public String getDescription() {
        // Falls back to an empty string when ListUtils.isEmpty reports the description empty.
        return ListUtils.isEmpty(decription) ? "" : decription;
    }

    public String getRefundAmount() {
        if (statusInfo != null && statusInfo.containsKey("refundAmount"))
        {
            return statusInfo.get("refundAmount");
        }else {
            return "";
        }
    }

    public String getRealPay() {
        // A missing realPay is reported as 0, whereas refundAmount and refundReason fall back to
        // an empty string.
        if (statusInfo != null && statusInfo.containsKey("realPay")) {
            return statusInfo.get("realPay");
        } else {
            return "0";
        }
    }

    /**
     * 获取回顾链接
     */
    public String getReplayAction(){
        // Uses the order's own anchor id as the last path segment of the replay link.
        return getReplayAction(aid);
    }

    public String getReplayAction(long anchorId){
        if (extendInfo != null) {
            String pid = extendInfo.get("pid");
            String videoUrl = extendInfo.get("video_url");

            // Both pid and video_url must be non-empty; otherwise the method falls through and
            // returns null.
            if (!TextUtils.isEmpty(pid)
                    && !TextUtils.isEmpty(videoUrl))
            {
                videoUrl = videoUrl.replaceAll("/", "%2f");
                videoUrl = videoUrl.replaceAll(":", "%2a");
                return "garvato://MobileLive/Replay/" + pid + "/" + videoUrl + "/" + anchorId;
            }
        }

        return null;
    }
}
