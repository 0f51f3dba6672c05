/*
 * Holds the result of a share-pack query together with the title and texts to share, and builds
 * the link the shared text points to. marshall and unmarshall use the same field order, ending
 * with the extendInfo map. Both recreate that map when it is null, so the map slot is always
 * handled. getShareCopyText appends the URL built by getShareUrl to the stored copy text.
 */
package com.yy.mobile.plugin.playtogether.core.entity;

import com.yy.mobile.plugin.playtogether.common.WebUrls;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SharePacks implements Marshallable,Serializable {
    public int result;
    public int status;
    public long actId;
    public long packsInfoId;
    public int shareType;
    public boolean bindingPhone;
    public String shareTitle;
    public String shareText;
    public String shareCopyText;

    public Map<String,String> extendInfo = new HashMap<String, String>();

    @Override
    public void marshall(PacketWriter packetWriter) {
        packetWriter.writeInt(result);
        packetWriter.writeInt(status);
        packetWriter.writeString(shareTitle);
        packetWriter.writeString(shareText);
        packetWriter.writeString(shareCopyText);
        packetWriter.writeLong(actId);
        packetWriter.writeLong(packsInfoId);
        packetWriter.writeInt(shareType);
        packetWriter.writeBoolean(bindingPhone);
        // Writing an empty map in place of null keeps the stream aligned for unmarshall, which
        // always reads a map at this point.
        if(extendInfo == null)
            extendInfo = new HashMap<String, String>();
        MarshallHelper.marshallStringMap(packetWriter, extendInfo);
    }

    @Override
    public void unmarshall(PacketReader packetReader) {
        result = packetReader.readInt();
        status = packetReader.readInt();
        shareTitle = packetReader.readString();
        shareText = packetReader.readString();
        shareCopyText = packetReader.readString();
        actId = packetReader.readLong();
        packsInfoId = packetReader.readLong();
        shareType = packetReader.readInt();
        bindingPhone = packetReader.readBoolean();
        // Ensures a map exists before readStringMap fills it.
        if(extendInfo == null)
            extendInfo = new HashMap<String, String>();
        UnmarshallHelper.readStringMap(packetReader, extendInfo);
    }

    public String getShareUrl(long orderId) {
        // Passes query parameters as alternating name and value arguments to WebUrls.buildUrl on
        // the ticket-receive base URL. orderId comes from the caller; actId, packsInfoId and
        // shareType come from this object.
        return WebUrls.buildUrl(WebUrls.ticketReceiveUrl(), "actId", actId, "packsInfoId", packsInfoId, "shareType", shareType, "orderId", orderId);
    }

    public String getShareCopyText(long orderId) {
        // The URL is appended directly after shareCopyText, with no separator between them.
        return shareCopyText + getShareUrl(orderId);
    }
}
