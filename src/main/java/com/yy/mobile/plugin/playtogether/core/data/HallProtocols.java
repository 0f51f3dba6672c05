/*
 * Defines the binary request and response messages of one service, each an IEntProtocol named by a
 * max type (the shared service id 7115) and a min type (a per-message id from HallProtoIds).
 * Requests build their body in marshall by writing fields in a fixed order with a PacketWriter and
 * storing the bytes on the packet. Responses read the same fields back, in the same order, in
 * unmarshall with a PacketReader. The order of reads and writes is the wire layout, so it must
 * match the peer exactly. registerProtocols hands the message classes to ProtosMapper, and
 * HallDataReqBuilder turns plain Java numbers into a HallIndexRequest.
 */
package com.yy.mobile.plugin.playtogether.core.data;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.plugin.playtogether.core.entity.OrderSummary;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HallProtocols {
    public static void registerProtocols() {
        // Lists the ten message classes; the builder and the id holders are not messages and stay
        // out. A new message class that is not added to this array is never passed to
        // ProtosMapper.
        ProtosMapper.register(new Class[]{HallIndexRequest.class, HallIndexResponse.class, BannerRequest.class, CategoryListResponse.class, NewUserTipRequest.class, NewUserTipResponse.class, CategoryListRequest.class, NewUserTip.class, IndexCategoryRequest.class, BannerResponse.class});
    }

    /**
     * Receive-only: marshall writes nothing. The body is a signed int code, one LinkInfo.Identity,
     * a list of LinkInfo.Account and a string map.
     */
    public static class BannerResponse implements IEntProtocol {
        public int code;
        public Map<String, String> extras;
        public LinkInfo.Identity info;
        public List<LinkInfo.Account> items;

        public void marshall(EntPacket packet) {
        }

        /**
         * Fields that are still null are created before their helper fills them, so the helpers
         * always get a target. If this instance is unmarshalled again, the existing objects are
         * passed to the helpers again rather than being replaced.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader reader = new PacketReader(packet.getBytes());
            // Read with readInt, while most other responses here read their code with readUint32.
            this.code = reader.readInt();
            if (this.info == null) {
                this.info = new LinkInfo.Identity();
            }
            // The Identity reads its own fields from the same reader, so the bytes it consumes
            // decide where the Account list begins.
            this.info.unmarshall(reader);
            if (this.items == null) {
                this.items = new ArrayList();
            }
            UnmarshallHelper.unmarshallList(reader, this.items, LinkInfo.Account.class);
            if (this.extras == null) {
                this.extras = new HashMap();
            }
            UnmarshallHelper.readStringMap(reader, this.extras);
        }

        /**
         * Every message here returns the same max type, service 7115. Only the min type tells the
         * messages apart.
         */
        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.bannerRespId;
        }
    }

    /**
     * Send-only. The body is a signed int categoryId followed by a string map.
     */
    public static class IndexCategoryRequest implements IEntProtocol {
        public Map<String, String> extInfo;
        public int categoryId;

        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            writer.writeInt(this.categoryId);
            // A null map is swapped for an empty one, so the map section is always written and the
            // body never ends after the int.
            if (this.extInfo == null) {
                this.extInfo = new HashMap();
            }
            MarshallHelper.marshallStringMap(writer, this.extInfo);
            packet.setBytes(writer.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.indexCategoryReqId;
        }
    }

    /**
     * Receive-only. The body is a uint32 code, a string list, a uint32 total and a string map. The
     * two uint32 values are stored as Java ints through intValue.
     */
    public static class NewUserTip implements IEntProtocol {
        public int code;
        public Map<String, String> extras = new HashMap();
        public List<String> names;
        public int total;

        public int getTotal() {
            return this.total;
        }

        public void marshall(EntPacket packet) {
        }

        /**
         * The names list and the extras map get the same null guards as in BannerResponse. extras
         * starts non-null from its initializer, so its guard only matters if a caller cleared it.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader reader = new PacketReader(packet.getBytes());
            this.code = reader.readUint32().intValue();
            if (this.names == null) {
                this.names = new ArrayList();
            }
            UnmarshallHelper.unmarshalStringList(reader, this.names);
            this.total = reader.readUint32().intValue();
            if (this.extras == null) {
                this.extras = new HashMap();
            }
            UnmarshallHelper.readStringMap(reader, this.extras);
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.newUserTipId;
        }
    }

    /**
     * Send-only. The body is a uint32 hallId followed by a string map. hallId has no default, so
     * it must be set before marshall runs.
     */
    public static class CategoryListRequest implements IEntProtocol {
        public Map<String, String> extInfo = new HashMap();
        public Uint32 hallId;

        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            writer.writeUint32(this.hallId);
            // The null guard keeps the map section on the wire even when a caller set extInfo to
            // null, so the body layout stays fixed.
            if (this.extInfo == null) {
                this.extInfo = new HashMap();
            }
            MarshallHelper.marshallStringMap(writer, this.extInfo);
            packet.setBytes(writer.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.categoryListReqId;
        }
    }

    /**
     * Receive-only. The body is a uint32 code (kept as an int), a list of OrderSummary and a
     * string map.
     */
    public static class NewUserTipResponse implements IEntProtocol {
        public int code;
        public Map<String, String> extras = new HashMap();
        public List<OrderSummary> items = new ArrayList();

        public void marshall(EntPacket packet) {
        }

        public void unmarshall(EntPacket packet) {
            PacketReader reader = new PacketReader(packet.getBytes());
            this.code = reader.readUint32().intValue();
            if (this.items == null) {
                this.items = new ArrayList();
            }
            UnmarshallHelper.unmarshallList(reader, this.items, OrderSummary.class);
            if (this.extras == null) {
                this.extras = new HashMap();
            }
            UnmarshallHelper.readStringMap(reader, this.extras);
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.newUserTipRespId;
        }
    }

    /**
     * Same layout as CategoryListRequest, a uint32 hallId and then a string map. Only the min type
     * differs: 2005 here, 2007 there.
     */
    public static class NewUserTipRequest implements IEntProtocol {
        public Map<String, String> extInfo = new HashMap();
        public Uint32 hallId;

        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            writer.writeUint32(this.hallId);
            if (this.extInfo == null) {
                this.extInfo = new HashMap();
            }
            MarshallHelper.marshallStringMap(writer, this.extInfo);
            packet.setBytes(writer.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.newUserTipReqId;
        }
    }

    /**
     * Receive-only. The body is code, a list of HallData, then sex, charge and time, and finally a
     * string map. All four numbers stay Uint32.
     */
    public static class HallIndexResponse implements IEntProtocol {
        public Uint32 charge;
        public Uint32 code;
        public List<HallData> halls = new ArrayList();
        public Map<String, String> extras = new HashMap<>();
        public Uint32 sex;
        public Uint32 time;

        public void marshall(EntPacket packet) {
        }

        /**
         * Unlike the other responses, there are no null guards: halls and extras depend on their
         * field initializers and must not be set to null before this runs.
         */
        public void unmarshall(EntPacket packet) {
            PacketReader reader = new PacketReader(packet.getBytes());
            this.code = reader.readUint32();
            UnmarshallHelper.unmarshallList(reader, this.halls, HallData.class);
            this.sex = reader.readUint32();
            this.charge = reader.readUint32();
            this.time = reader.readUint32();
            UnmarshallHelper.readStringMap(reader, this.extras);
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.hallDataListId;
        }
    }

    public static class CategoryListResponse implements IEntProtocol {
        public Uint32 code;
        public List<CategoryBean> categories = new ArrayList();
        public Map<String, String> extras = new HashMap();

        public void marshall(EntPacket packet) {
        }

        public void unmarshall(EntPacket packet) {
            PacketReader reader = new PacketReader(packet.getBytes());
            this.code = reader.readUint32();
            UnmarshallHelper.unmarshallList(reader, this.categories, CategoryBean.class);
            UnmarshallHelper.readStringMap(reader, this.extras);
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.categoryListId;
        }
    }

    /**
     * Holds the request values as plain Java numbers. build wraps each one in a Uint32. charge
     * starts at 0, while cid, sex and time start at Java's default of zero.
     */
    public static class HallDataReqBuilder {
        public int charge = 0;
        public int cid;
        public Map<String, String> extendInfo = new HashMap();
        public int sex;
        public long time;

        public HallIndexRequest build() {
            HallIndexRequest request = new HallIndexRequest();
            request.cid = new Uint32(this.cid);
            request.sex = new Uint32(this.sex);
            request.charge = new Uint32(this.charge);
            request.time = new Uint32(this.time);
            // The map is shared, not copied. After build, changes made through the builder's
            // extendInfo also show in the request.
            request.extendInfo = this.extendInfo;
            return request;
        }
    }

    /**
     * Send-only. The body is four uint32 values in the order cid, sex, charge, time, followed by
     * the string map.
     */
    public static class HallIndexRequest implements IEntProtocol {
        public Uint32 charge;
        public Uint32 cid;
        public Map<String, String> extendInfo = new HashMap();
        public Uint32 sex;
        public Uint32 time;

        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            writer.writeUint32(this.cid);
            writer.writeUint32(this.sex);
            writer.writeUint32(this.charge);
            writer.writeUint32(this.time);
            // Unlike IndexCategoryRequest, a null map is skipped instead of being replaced. The
            // body then ends after the four uint32 fields, 16 bytes if each takes four.
            if (this.extendInfo != null) {
                MarshallHelper.marshallStringMap(writer, this.extendInfo);
            }
            packet.setBytes(writer.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public String toString() {
            return "HallDataReq{cid=" + this.cid + ",sex=" + this.sex + ",charge=" + this.charge + ",time=" + this.time + ",extendInfo=" + this.extendInfo + "}";
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.hallDataReqId;
        }
    }

    /**
     * Send-only. The body is just the string map.
     */
    public static class BannerRequest implements IEntProtocol {
        public Map<String, String> extInfo = new HashMap();

        public void marshall(EntPacket packet) {
            PacketWriter writer = new PacketWriter();
            // With a null map nothing is written, so the packet gets whatever bytes an empty
            // PacketWriter produces.
            if (this.extInfo != null) {
                MarshallHelper.marshallStringMap(writer, this.extInfo);
            }
            packet.setBytes(writer.toBytes());
        }

        public void unmarshall(EntPacket packet) {
        }

        @Override
        public Uint32 getMaxType() {
            return ServiceIds.serviceId;
        }

        @Override
        public Uint32 getMinType() {
            return HallProtoIds.bannerReqId;
        }
    }

    public static class DefaultValues {
        public static final Uint32 zeroId = new Uint32(0);
    }

    /**
     * Min types, one per message. Each pairs with service 7115, so BannerRequest goes out as
     * 7115/2001 and BannerResponse is matched as 7115/2010. Values must stay distinct within the
     * service, or two classes would claim the same pair.
     */
    public static class HallProtoIds {
        public static final Uint32 categoryListId = new Uint32(2002);
        public static final Uint32 newUserTipId = new Uint32(2008);
        public static final Uint32 categoryListReqId = new Uint32(2007);
        public static final Uint32 indexCategoryReqId = new Uint32(2009);
        public static final Uint32 newUserTipReqId = new Uint32(2005);
        public static final Uint32 bannerReqId = new Uint32(2001);
        public static final Uint32 hallDataListId = new Uint32(2012);
        public static final Uint32 hallDataReqId = new Uint32(2011);
        public static final Uint32 bannerRespId = new Uint32(2010);
        public static final Uint32 newUserTipRespId = new Uint32(2006);
    }

    /**
     * The single max type shared by every message in this file.
     */
    public static final class ServiceIds {
        public static final Uint32 serviceId = new Uint32(7115);
    }
}
