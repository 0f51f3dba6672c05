/*
 * Defines the order module's requests and replies and hands them to ProtosMapper in init. Every
 * message extends OrderMessage, which reports the play-together service id as the major type and
 * its constructor's command as the minor type. marshall runs the subclass's write into a new
 * PacketWriter and stores the bytes on the packet, while unmarshall wraps the packet bytes in a
 * PacketReader for read. Requests override write and replies override read. Shared layouts sit in
 * three abstract bases: a paged request, an order-list reply and a result reply.
 */
package com.yy.mobile.plugin.playtogether.core.guestchoice;

import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.yyprotocol.core.EntPacket;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.UnmarshallHelper;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages of the order module that AnchorOrderCore sends and reads: order records, anchor
 * statistics, refunds, order detail and anchor photos. The order pushes (RECEIVE_ORDER) are
 * GuestOrderProtocols.OrderDetailProtocol.
 */
public class AnchorOrderProtocol {

    /**
     * Registers every concrete message of this file (nineteen) plus the guest-order push class in
     * one call; a new message class added here has to join this list to be registered.
     */
    public static void init() {
        ProtosMapper.register(UserOrderListRequest.class, UserOrderListResponse.class,
                AnchorOrderListRequest.class, AnchorOrderListResponse.class, AnchorOrderListPush.class,
                LastAnchorOrderListRequest.class, LastAnchorOrderListResponse.class,
                AnchorOrderStaticRequest.class, AnchorOrderStaticResponse.class,
                UserRefundRequest.class, UserRefundResponse.class,
                AnchorConfirmRefundRequest.class, AnchorConfirmRefundResponse.class,
                OrderDetailRequest.class, OrderDetailResponse.class,
                AnchorImgsRequest.class, AnchorImgsResponse.class,
                OrderEvaluateRequest.class, OrderEvaluateResponse.class,
                GuestOrderProtocols.OrderDetailProtocol.class);
    }

    public static final class OrderModuleType {
        /**
         * Borrowed from GuestOrderProtocols, so the order commands travel under the same major
         * type as the guest-order messages.
         */
        public static final Uint32 ORDER_MODULE = GuestOrderProtocols.ServiceIds.playTogetherUri;
    }

    /**
     * A failed request is reported under the request's own command, so each *_ERROR is the
     * command of the request it names.
     */
    public static final class OrderCommandType {
        public static final Uint32 USER_ORDER_LIST_REQ = new Uint32(4031);
        public static final Uint32 USER_ORDER_LIST_RSP = new Uint32(4032);
        public static final Uint32 ANCHOR_ORDER_LIST_REQ = new Uint32(4033);
        public static final Uint32 ANCHOR_ORDER_LIST_RSP = new Uint32(4034);
        public static final Uint32 ANCHOR_ORDER_LIST_PUSH = new Uint32(4035);
        public static final Uint32 LAST_ANCHOR_ORDER_LIST_REQ = new Uint32(4037);
        public static final Uint32 LAST_ANCHOR_ORDER_LIST_RSP = new Uint32(4038);
        public static final Uint32 ANCHOR_ORDER_STATIC_REQ = new Uint32(4039);
        public static final Uint32 ANCHOR_ORDER_STATIC_RSP = new Uint32(4040);
        public static final Uint32 USER_REFUND_REQUEST = new Uint32(4043);
        public static final Uint32 USER_REFUND_RESPONSE = new Uint32(4044);
        public static final Uint32 CONFIRM_REFUND_REQ = new Uint32(4045);
        public static final Uint32 CONFIRM_REFUND_RSP = new Uint32(4046);
        public static final Uint32 ORDER_DETAIL_REQ = new Uint32(4047);
        public static final Uint32 ORDER_DETAIL_RSP = new Uint32(4048);
        public static final Uint32 ANCHOR_IMGS_REQ = new Uint32(4049);
        public static final Uint32 ANCHOR_IMGS_RSP = new Uint32(4050);
        public static final Uint32 ORDER_EVALUATE_REQ = new Uint32(4051);
        public static final Uint32 ORDER_EVALUATE_RSP = new Uint32(4052);
        /**
         * Reuses the guest-order push id instead of a number in this 40xx series.
         */
        public static final Uint32 RECEIVE_ORDER = GuestOrderProtocols.ProtocolUris.orderDetailUri;

        /**
         * Each alias is the same Uint32 object as its request. USER_ORDER_LIST_ERROR is 4031, and
         * both ANCHOR_ORDER_QUERY_ERROR and ANCHOR_ORDER_LIST_ERROR are 4033.
         */
        public static final Uint32 USER_ORDER_LIST_ERROR = USER_ORDER_LIST_REQ;
        public static final Uint32 ANCHOR_ORDER_QUERY_ERROR = ANCHOR_ORDER_LIST_REQ;
        public static final Uint32 ANCHOR_ORDER_LIST_ERROR = ANCHOR_ORDER_LIST_REQ;
        public static final Uint32 LAST_ANCHOR_ORDER_LIST_ERROR = LAST_ANCHOR_ORDER_LIST_REQ;
        public static final Uint32 ANCHOR_ORDER_STATIC_ERROR = ANCHOR_ORDER_STATIC_REQ;
        public static final Uint32 USER_REFUND_ERROR = USER_REFUND_REQUEST;
        public static final Uint32 CONFIRM_REFUND_ERROR = CONFIRM_REFUND_REQ;
        public static final Uint32 ORDER_DETAIL_ERROR = ORDER_DETAIL_REQ;
        public static final Uint32 ANCHOR_IMGS_ERROR = ANCHOR_IMGS_REQ;
        public static final Uint32 ORDER_EVALUATE_ERROR = ORDER_EVALUATE_REQ;
    }

    /** One message of the module: a request writes its body, a reply reads it. */
    abstract static class OrderMessage implements IEntProtocol {
        /**
         * Set once in the constructor, so an instance reports the same minor type for its whole
         * life.
         */
        private final Uint32 command;

        OrderMessage(Uint32 command) {
            this.command = command;
        }

        @Override
        public Uint32 getMaxType() {
            return OrderModuleType.ORDER_MODULE;
        }

        @Override
        public Uint32 getMinType() {
            return command;
        }

        @Override
        public void marshall(EntPacket packet) {
            // A fresh writer on each call means marshalling twice yields the same bytes rather
            // than doubled ones.
            PacketWriter writer = new PacketWriter();
            write(writer);
            // A reply keeps the empty write, so marshalling it stores an empty body.
            packet.setBytes(writer.toBytes());
        }

        @Override
        public void unmarshall(EntPacket packet) {
            // Parsing starts at the first byte of the packet's body. A request keeps the empty
            // read, so unmarshalling it changes nothing.
            read(new PacketReader(packet.getBytes()));
        }

        /**
         * Empty defaults let a request override only write and a reply override only read.
         */
        void write(PacketWriter writer) {
        }

        void read(PacketReader reader) {
        }
    }

    /** One page of someone's orders: uid, then the page number. */
    abstract static class OrderPageRequest extends OrderMessage {
        /**
         * uid starts null and page starts at 0 until the caller sets them; uid is written first.
         */
        public Uint32 uid;
        public int page;

        OrderPageRequest(Uint32 command) {
            super(command);
        }

        @Override
        void write(PacketWriter writer) {
            writer.writeUint32(uid);
            // page goes out as a signed int, unlike the unsigned uid.
            writer.writeInt(page);
        }
    }

    /** A page of orders: result code, message, uid, the has-more flag (extra), then the orders. */
    abstract static class OrderListReply extends OrderMessage {
        public int code;
        public String message;
        public long uid;
        public int extra;
        /**
         * orderList starts empty, so a reply that was never read offers an empty list rather than
         * null.
         */
        public List<OrderDetail> orderList = new ArrayList<>();

        OrderListReply(Uint32 command) {
            super(command);
        }

        @Override
        void read(PacketReader reader) {
            // code and uid are read as unsigned 32-bit values and extra as a signed int, followed
            // by the order list, which is read into orderList.
            code = reader.readUint32().intValue();
            message = reader.readString();
            uid = reader.readUint32().longValue();
            extra = reader.readInt();
            UnmarshallHelper.unmarshallList(reader, orderList, OrderDetail.class);
        }
    }

    /** A result code (0 is success), then the server's message. */
    abstract static class ResultReply extends OrderMessage {
        public int resultCode;
        public String message;

        ResultReply(Uint32 command) {
            super(command);
        }

        @Override
        void read(PacketReader reader) {
            // A reply with more fields reads them after these two, as AnchorImgsResponse does with
            // its photo list.
            resultCode = reader.readUint32().intValue();
            message = reader.readString();
        }
    }

    /**
     * The only request with accessors for uid; the other paged requests set the public field
     * directly.
     */
    public static class UserOrderListRequest extends OrderPageRequest {
        public UserOrderListRequest() {
            super(OrderCommandType.USER_ORDER_LIST_REQ);
        }

        public void setUid(Uint32 uid) {
            this.uid = uid;
        }

        public Uint32 getUid() {
            return uid;
        }
    }

    public static class UserOrderListResponse extends OrderListReply {
        /**
         * Adds resultCode, a copy of code taken after the shared read, so either name gives the
         * same value.
         */
        public int resultCode;

        public UserOrderListResponse() {
            super(OrderCommandType.USER_ORDER_LIST_RSP);
        }

        @Override
        void read(PacketReader reader) {
            super.read(reader);
            resultCode = code;
        }
    }

    /**
     * Same paged layout as the user's list; only the command, 4033, differs.
     */
    public static class AnchorOrderListRequest extends OrderPageRequest {
        public AnchorOrderListRequest() {
            super(OrderCommandType.ANCHOR_ORDER_LIST_REQ);
        }
    }

    /**
     * Read with the shared order-list layout under 4034.
     */
    public static class AnchorOrderListResponse extends OrderListReply {
        public AnchorOrderListResponse() {
            super(OrderCommandType.ANCHOR_ORDER_LIST_RSP);
        }
    }

    /** An anchor's order list sent unasked; the order count follows the orders. */
    public static class AnchorOrderListPush extends OrderListReply {
        /**
         * Filled only by read; it stays 0 for a push that was never parsed.
         */
        private int total;

        public AnchorOrderListPush() {
            super(OrderCommandType.ANCHOR_ORDER_LIST_PUSH);
        }

        /**
         * The push body is the order-list reply's layout with one more int, total, at the end, so
         * the shared read must come first.
         */
        @Override
        void read(PacketReader reader) {
            super.read(reader);
            total = reader.readInt();
        }

        public long getUid() {
            return uid;
        }

        public int getExtra() {
            return extra;
        }

        public List<OrderDetail> getOrderList() {
            return orderList;
        }

        public int getTotal() {
            return total;
        }
    }

    /** The anchor's orders of the last three months. */
    public static class LastAnchorOrderListRequest extends OrderPageRequest {
        public LastAnchorOrderListRequest() {
            super(OrderCommandType.LAST_ANCHOR_ORDER_LIST_REQ);
        }
    }

    public static class LastAnchorOrderListResponse extends OrderListReply {
        public LastAnchorOrderListResponse() {
            super(OrderCommandType.LAST_ANCHOR_ORDER_LIST_RSP);
        }
    }

    /** The anchor's statistics of one month: uid, then the month ("yyyyMM"). */
    public static class AnchorOrderStaticRequest extends OrderMessage {
        /**
         * Unlike the paged requests, this one sends a month string instead of a page number after
         * the uid.
         */
        public Uint32 uid;
        public String period;

        public AnchorOrderStaticRequest() {
            super(OrderCommandType.ANCHOR_ORDER_STATIC_REQ);
        }

        @Override
        void write(PacketWriter writer) {
            writer.writeUint32(uid);
            writer.writeString(period);
        }
    }

    /** Result code, message, uid, the month, then its income (staticData). */
    public static class AnchorOrderStaticResponse extends OrderMessage {
        public int code;
        public String message;
        public long uid;
        public String period;
        public String staticData;

        public AnchorOrderStaticResponse() {
            super(OrderCommandType.ANCHOR_ORDER_STATIC_RSP);
        }

        @Override
        void read(PacketReader reader) {
            // Starts like the order-list reply with code, message and uid, then reads two strings
            // instead of a list. staticData stays a raw string and is not parsed here.
            code = reader.readUint32().intValue();
            message = reader.readString();
            uid = reader.readUint32().longValue();
            period = reader.readString();
            staticData = reader.readString();
        }
    }

    /** A guest asks for a refund: order id, then the reason. */
    public static class UserRefundRequest extends OrderMessage {
        /**
         * orderId is 0 and reason is null until their setters run.
         */
        private long orderId;
        private String reason;

        public UserRefundRequest() {
            super(OrderCommandType.USER_REFUND_REQUEST);
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public long getOrderId() {
            return orderId;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        @Override
        void write(PacketWriter writer) {
            // The order id goes out as a signed 64-bit long, unlike the 32-bit uids of the paged
            // requests.
            writer.writeLong(orderId);
            writer.writeString(reason);
        }
    }

    /**
     * Carries only the shared result code and message; the confirm and evaluate replies have the
     * same body.
     */
    public static class UserRefundResponse extends ResultReply {
        public UserRefundResponse() {
            super(OrderCommandType.USER_REFUND_RESPONSE);
        }
    }

    /** The anchor answers a refund: order id, then the status (1 agree, 0 refuse). */
    public static class AnchorConfirmRefundRequest extends OrderMessage {
        private long orderId;
        private int status;

        public AnchorConfirmRefundRequest() {
            super(OrderCommandType.CONFIRM_REFUND_REQ);
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public long getOrderId() {
            return orderId;
        }

        /**
         * Takes any int unchecked, so keeping to 1 or 0 is up to the caller.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public int getStatus() {
            return status;
        }

        @Override
        void write(PacketWriter writer) {
            writer.writeLong(orderId);
            writer.writeInt(status);
        }
    }

    public static class AnchorConfirmRefundResponse extends ResultReply {
        public AnchorConfirmRefundResponse() {
            super(OrderCommandType.CONFIRM_REFUND_RSP);
        }
    }

    /**
     * Asks for one order by id; the reply's body is that order alone.
     */
    public static class OrderDetailRequest extends OrderMessage {
        private long orderId;

        public OrderDetailRequest() {
            super(OrderCommandType.ORDER_DETAIL_REQ);
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        @Override
        void write(PacketWriter writer) {
            writer.writeLong(orderId);
        }
    }

    public static class OrderDetailResponse extends OrderMessage {
        /**
         * Created with the reply and filled in place by read, so orderDetail is non-null even
         * before a reply is parsed.
         */
        public OrderDetail orderDetail = new OrderDetail();

        public OrderDetailResponse() {
            super(OrderCommandType.ORDER_DETAIL_RSP);
        }

        @Override
        void read(PacketReader reader) {
            // The whole body is one OrderDetail with no result code in front, unlike the other
            // replies of this module.
            orderDetail.unmarshall(reader);
        }
    }

    /** The photos of one anchor (aid). */
    public static class AnchorImgsRequest extends OrderMessage {
        /**
         * aid defaults to 0. It is written as a 64-bit long, whereas the paged requests send uid
         * as a Uint32.
         */
        public long aid;

        public AnchorImgsRequest() {
            super(OrderCommandType.ANCHOR_IMGS_REQ);
        }

        @Override
        void write(PacketWriter writer) {
            writer.writeLong(aid);
        }
    }

    /** Result code, message, then the photo URLs. */
    public static class AnchorImgsResponse extends ResultReply {
        /**
         * Starts empty, so imgs is non-null both before and after read.
         */
        public List<String> imgs = new ArrayList<>();

        public AnchorImgsResponse() {
            super(OrderCommandType.ANCHOR_IMGS_RSP);
        }

        @Override
        void read(PacketReader reader) {
            // The shared result code and message come first, then the URL list.
            super.read(reader);
            UnmarshallHelper.unmarshalStringList(reader, imgs);
        }
    }

    /** A guest rates an order: order id, the stars (0 to 50, tenths of a star), then the comment. */
    public static class OrderEvaluateRequest extends OrderMessage {
        /**
         * star is in tenths of a star, so 4.5 stars is sent as 45, and the top of the range, 50,
         * is five stars.
         */
        public long orderId;
        public int star;
        public String content;

        public OrderEvaluateRequest() {
            super(OrderCommandType.ORDER_EVALUATE_REQ);
        }

        @Override
        void write(PacketWriter writer) {
            writer.writeLong(orderId);
            writer.writeInt(star);
            writer.writeString(content);
        }
    }

    public static class OrderEvaluateResponse extends ResultReply {
        public OrderEvaluateResponse() {
            super(OrderCommandType.ORDER_EVALUATE_RSP);
        }
    }
}
