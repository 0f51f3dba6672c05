/*
 * Defines the wire messages of coupon service 7117: command ids in CouponCmd and one IEntProtocol
 * class per message, all passed to ProtosMapper by registerProtocols. Request classes build their
 * body in marshall and leave unmarshall empty. Response and push classes do the reverse and read
 * their fields in a fixed order. Every request id has its reply at the next id, e.g. 5001 and
 * 5002, while packNotifyCmd 4029 is a push with no request. CouponCore sends these requests and
 * matches incoming messages against the same constants.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.order;

import com.yy.mobile.plugin.playtogether.core.coupon.CouponBean;
import com.yy.mobile.plugin.playtogether.core.coupon.ChestRequestBase;
import com.yy.mobile.plugin.playtogether.core.coupon.ChestResponseBase;
import com.yy.mobile.plugin.playtogether.core.entity.PackNotify2ChannelRespProto;
import com.yy.mobile.plugin.playtogether.core.entity.SharePacks;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class CouponProtocol {
    /**
     * Returned by getMaxType of every message here; CouponCore ignores any message whose max type
     * differs.
     */
    public static final Uint32 serviceId = new Uint32(7117);

    /**
     * Min-type ids. Replies and pushes are matched on their own ids, while onError matches request
     * ids because it receives the failed request.
     */
    public static final class CouponCmd {
        public static final Uint32 newUserCouponReqCmd = new Uint32(5001);//领取新人优惠券
        public static final Uint32 newUserCouponRespCmd = new Uint32(5002);

        public static final Uint32 sharePacksReqCmd = new Uint32(5601);//查询分享红包
        public static final Uint32 sharePacksRespCmd = new Uint32(5602);

        public static final Uint32 acceptCouponReqCmd = new Uint32(5009);//领取优惠券
        public static final Uint32 acceptCouponRespCmd = new Uint32(5010);

        public static final Uint32 packNotifyCmd = new Uint32(4029);//抢红包通知（同频道推送）

        public static final Uint32 grabFirstOrderReqCmd = new Uint32(5055);
        public static final Uint32 grabFirstOrderRespCmd = new Uint32(5056);

        public static final Uint32 acceptCouponLegacyReqCmd = new Uint32(5057);
        public static final Uint32 couponInfoRespCmd = new Uint32(5058);

    }

    /**
     * Called from the CouponCore constructor with all eleven message classes defined in this file.
     */
    public static void registerProtocols() {
        ProtosMapper.register(new Class[]{
                NewUserCouponReq.class,
                NewUserCouponResp.class,
                SharePacksReq.class,
                SharePacksResp.class,
                AcceptCouponReq.class,
                AcceptCouponResp.class,
                PackNotifyPush.class,
                GrabFirstOrderCouponReq.class,
                GrabFirstOrderCouponResp.class,
                AcceptCouponLegacyReq.class,
                CouponInfoResp.class

        });
    }

    ///////////service////////////////////

    //领取新人优惠券
    public static class NewUserCouponReq implements IEntProtocol {
        public long uid;
        public Map<String, String> extras;

        /**
         * extras starts empty and CouponCore never fills it, so it goes out as a map with no
         * entries.
         */
        public NewUserCouponReq() {
            extras = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.newUserCouponReqCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
            // Layout is uid as a long, then extras; a null extras becomes an empty map, so the map
            // section is always written.
            PacketWriter writer = new PacketWriter();
            writer.writeLong(uid);
            if (this.extras == null) {
                this.extras = new HashMap<String, String>();
            }
            MarshallHelper.marshallStringMap(writer, this.extras);
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {
        }
    }

    /**
     * resultCode 0 carries a coupon, which CouponCore shows in a dialog.
     */
    public static class NewUserCouponResp implements IEntProtocol {
        public int resultCode;
        public CouponBean coupon;
        public Map<String, String> extras;

        public NewUserCouponResp() {
            extras = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.newUserCouponRespCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
        }

        @Override
        public void unmarshall(EntPacket packet) {
            // Reads resultCode as an unsigned 32-bit value narrowed to int, then coupon, then
            // extras. The coupon section is read whatever the code is.
            PacketReader reader = new PacketReader(packet.getBytes());
            resultCode = reader.readUint32().intValue();

            // An existing CouponBean or map is reused and filled in place.
            if(coupon == null){
                coupon = new CouponBean();
            }
            coupon.unmarshall(reader);
            if (extras == null) {
                extras = new HashMap<String, String>();
            }
            UnmarshallHelper.readStringMap(reader, extras);
        }
    }


    //查询分享红包
    public static class SharePacksReq implements IEntProtocol {
        public long orderId;
        public long aid;
        public Map<String, String> extras;

        public SharePacksReq() {
            extras = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.sharePacksReqCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
            // Layout is orderId, then aid, both as longs, then the extras map, which is written
            // empty when null.
            PacketWriter writer = new PacketWriter();
            writer.writeLong(orderId);
            writer.writeLong(aid);
            if (this.extras == null) {
                this.extras = new HashMap<String, String>();
            }
            MarshallHelper.marshallStringMap(writer, this.extras);
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {
        }
    }

    /**
     * No extras: SharePacks decodes the whole body, and CouponCore then checks its result and
     * status.
     */
    public static class SharePacksResp implements IEntProtocol {
        public SharePacks sharePacks;

        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.sharePacksRespCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
        }

        @Override
        public void unmarshall(EntPacket packet) {
            PacketReader reader = new PacketReader(packet.getBytes());
            if(sharePacks == null){
                sharePacks = new SharePacks();
            }
            sharePacks.unmarshall(reader);
        }
    }

    //领取优惠券
    public static class AcceptCouponReq extends ChestRequestBase {
        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.acceptCouponReqCmd;
        }
        /**
         * marshall is not overridden, so ChestRequestBase writes the body, including the couponId
         * that CouponCore sets.
         */
        @Override
        public void unmarshall(EntPacket packet) {
        }
    }
    /**
     * Shares ChestResponseBase with CouponInfoResp, so CouponCore reads result and couponId from
     * either one in the same way.
     */
    public static class AcceptCouponResp extends ChestResponseBase {
        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.acceptCouponRespCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
        }
    }

    /**
     * Its command id is acceptCouponLegacyReqCmd (5057), the same constant CouponCore.onError
     * matches for this request.
     */
    public static class AcceptCouponLegacyReq extends ChestRequestBase{
        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.acceptCouponLegacyReqCmd;
        }
        @Override
        public void unmarshall(EntPacket packet) {
        }
    }

    /**
     * Reply 5058 to the legacy request 5057; CouponCore handles it exactly like AcceptCouponResp.
     */
    public static class CouponInfoResp extends ChestResponseBase{
        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.couponInfoRespCmd;
        }
        @Override
        public void marshall(EntPacket packet) {
        }
    }

    //抢红包通知（同频道推送）
    public static class PackNotifyPush implements IEntProtocol {
        /**
         * Holds the delayMSec that CouponCore adds 1000 ms to before showing the red bag.
         */
        public PackNotify2ChannelRespProto packNotify;

        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.packNotifyCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
        }

        @Override
        public void unmarshall(EntPacket packet) {
            // The whole body belongs to PackNotify2ChannelRespProto; an existing instance is
            // reused and overwritten.
            PacketReader reader = new PacketReader(packet.getBytes());
            if(packNotify == null) {
                packNotify = new PackNotify2ChannelRespProto();
            }
            packNotify.unmarshall(reader);
        }
    }

    /**
     * Sent by grabFirstOrderCoupon; on failure, onError reads packId back from this object.
     */
    public static class GrabFirstOrderCouponReq implements IEntProtocol {
        public long orderId;
        public long packId;
        public long actId;
        public Map<String, String> extras;

        public GrabFirstOrderCouponReq() {
            extras = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.grabFirstOrderReqCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
            // Body: orderId, packId, actId, then extras, with extras written as an empty map when
            // null.
            PacketWriter writer = new PacketWriter();
            writer.writeLong(orderId);
            writer.writeLong(packId);
            writer.writeLong(actId);
            if (this.extras == null) {
                this.extras = new HashMap<String, String>();
            }
            MarshallHelper.marshallStringMap(writer, this.extras);
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {
        }
    }

    /**
     * Passed whole to onGrabFirstOrderCouponSuccess whenever one is decoded.
     */
    public static class GrabFirstOrderCouponResp implements IEntProtocol {
        public int resultCode;
        public long packId;
        public CouponBean coupon;
        public Map<String, String> extras;

        public GrabFirstOrderCouponResp() {
            extras = new HashMap<String, String>();
        }

        @Override
        public Uint32 getMaxType() {
            return serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return CouponCmd.grabFirstOrderRespCmd;
        }

        @Override
        public void marshall(EntPacket packet) {
        }

        @Override
        public void unmarshall(EntPacket packet) {
            // Read order is resultCode, packId, coupon, extras, and must match the server's write
            // order.
            PacketReader reader = new PacketReader(packet.getBytes());
            // resultCode is read as a signed int here, unlike the unsigned read in
            // NewUserCouponResp.
            resultCode = reader.readInt();
            packId = reader.readLong();
            if(coupon == null){
                coupon = new CouponBean();
            }
            coupon.unmarshall(reader);
            if (extras == null) {
                extras = new HashMap<String, String>();
            }
            UnmarshallHelper.readStringMap(reader, extras);
        }
    }


}
