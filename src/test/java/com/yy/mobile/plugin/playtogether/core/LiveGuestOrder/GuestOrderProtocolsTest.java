/*
 * Fixes the wire layout of the guest-order protocols. Request tests compare the marshalled packet
 * byte for byte against a body written by hand in the expected field order. Response tests write a
 * body by hand and decode it through Wire.decode with the (7114, minor type) pair, then check
 * every field. The asserts also fix which 32-bit fields are read unsigned: -1 comes back as
 * 4294967295 there and stays negative in signed ones. registerProtocols runs before each test so
 * decode can find the packet class for a type pair.
 */
package com.yy.mobile.plugin.playtogether.core.LiveGuestOrder;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.category;
import static com.yy.mobile.plugin.playtogether.core.Wire.decode;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static com.yy.mobile.plugin.playtogether.core.Wire.mapOf;
import static com.yy.mobile.plugin.playtogether.core.Wire.marshalled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.GuestOrderInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.LiveGuestPlayTogetherStateProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderDetailInfo;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderRspProto;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestOrderProtocolsTest {

    @Before
    public void register() {
        // Without the registry decode has no class for 7114/4010 and the like, so each test
        // re-registers.
        GuestOrderProtocols.registerProtocols();
    }

    @Test
    public void orderRequestWritesAnchorThenOrderForm() {
        GuestOrderProtocols.OrderReqProtocol request = new GuestOrderProtocols.OrderReqProtocol();
        OrderReqProto form = request.orderReq;
        form.setAid(123);
        form.categoryId = 5;
        form.name = "LOL";
        form.number = 2;
        form.duration = 1800;
        form.unit = "局";
        form.price = 300;
        form.discount = 80;
        form.request = "hi";
        form.setCoupon(99);

        byte[] expected = body(w -> {
            w.writeInt(123);
            w.writeInt(5);
            w.writeString("LOL");
            w.writeInt(2);
            w.writeInt(1800);
            w.writeString("局");
            w.writeInt(300);
            w.writeInt(80);
            w.writeString("hi");
            // The coupon travels as a string in the trailing map, not as its own field.
            map(w, "couponId", "99");
        });
        // Moving any field in the protocol's marshalling shifts the bytes and fails this
        // comparison.
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void orderSubmitWritesOrderUidFirstAndZeroFlagsWhenUnset() {
        GuestOrderProtocols.OrderSubmitReq request = new GuestOrderProtocols.OrderSubmitReq();
        request.submitInfo.orderUid = 88L;
        request.submitInfo.type = 2;
        request.submitInfo.remark = "ok";
        request.submitInfo.extendInfo.put("k", "v");

        byte[] expected = body(w -> {
            w.writeLong(88L);
            w.writeInt(0);                 // flags
            w.writeInt(2);
            w.writeString("ok");
            map(w, "k", "v");
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void orderResponseReadsOrderRspProto() {
        byte[] body = body(w -> {
            w.writeInt(4);                 // result
            w.writeString("busy");
            // 9000000000 is above the int range, so this proves orderId is read as 64 bits.
            w.writeLong(9000000000L);      // orderId
            w.writeInt(60);                // duration
            w.writeInt(3);                 // number
        });

        GuestOrderProtocols.OrderRspProtocol packet = decode(7114, 4010, body);
        OrderRspProto r = packet.orderRsp;

        assertEquals(4, r.result);
        assertEquals("busy", r.msg);
        assertEquals(9000000000L, r.orderId);
        assertEquals(60, r.duration);
        assertEquals(3, r.number);
    }

    @Test
    public void quickOrderPacketIsMapped() {
        // An empty body is enough here; the test checks only that 4011 maps to the quick-order
        // packet class.
        assertEquals(GuestOrderProtocols.OrderQuickProtocol.class, decode(7114, 4011, new byte[0]).getClass());
    }

    @Test
    public void orderDetailReadsLevelBeforeRank() {
        byte[] body = body(w -> {
            w.writeLong(-5L);              // orderId, uint64
            w.writeInt(2);                 // orderStatus
            w.writeInt(-1);                // price, unsigned
            w.writeLong(100L);             // startTime
            w.writeLong(200L);             // endTime
            w.writeString("title");
            w.writeString("description");
            w.writeInt(7);                 // level
            w.writeInt(-8);                // rank, signed
            w.writeInt(9);                 // scoreLevel
            w.writeInt(1800);              // duration
            map(w, "score", "12");
        });

        GuestOrderProtocols.OrderDetailProtocol packet = decode(7114, 4026, body);
        OrderDetailInfo r = packet.orderDetail;

        // A uint64 field lands in a Java long with the same bits, so -5 reads back as -5.
        assertEquals(-5L, r.orderId);
        assertEquals(2, r.orderStatus);
        // price is read unsigned: the bits of -1 come back as 2^32 - 1 = 4294967295.
        assertEquals(4294967295L, r.price);
        assertEquals(100L, r.startTime);
        assertEquals(200L, r.endTime);
        assertEquals("title", r.title);
        assertEquals("description", r.description);
        assertEquals(7, r.level);
        // rank is read signed, so -8 survives.
        assertEquals(-8, r.rank);
        assertEquals(9, r.scoreLevel);
        assertEquals(1800, r.duration);
        assertEquals(mapOf("score", "12"), r.extendInfo);
    }

    @Test
    public void orderInfoReadsCategoriesBeforeGuest() {
        byte[] body = body(w -> {
            w.writeInt(0);                 // resultCode
            w.writeInt(1);
            category(w, 5, "LOL");
            w.writeInt(-1);                // guestUid, unsigned
            w.writeInt(66);                // orderId
            w.writeInt(3);                 // orderStatus
            w.writeString("10:00");
            w.writeString("11:00");
            w.writeInt(300);               // price
            w.writeInt(-2);                // quantity, signed
            map(w, "k", "v");
        });

        GuestOrderProtocols.OrderInfoProtocol packet = decode(7114, 1010, body);
        GuestOrderInfo r = packet.orderInfo;

        assertEquals(0, r.resultCode);
        assertEquals(1, r.categories.size());
        assertEquals(5, r.categories.get(0).id);
        // guestUid is unsigned, so -1 comes back as 4294967295.
        assertEquals(4294967295L, r.guestUid);
        assertEquals(66, r.orderId);
        assertEquals(3, r.orderStatus);
        assertEquals("10:00", r.startTime);
        assertEquals("11:00", r.endTime);
        assertEquals(300, r.price);
        // quantity is read signed, so -2 stays -2.
        assertEquals(-2, r.quantity);
        assertEquals(mapOf("k", "v"), r.extendInfo);
    }

    @Test
    public void playTogetherStateReadsIdsThenTimesThenTexts() {
        byte[] body = body(w -> {
            w.writeLong(1L);               // uid
            w.writeLong(2L);               // aid
            w.writeLong(3L);               // orderId
            w.writeInt(2);                 // state
            w.writeInt(5);                 // catagoryId
            w.writeInt(60);                // leftTime
            w.writeInt(600);               // totalTime
            w.writeString("nick");
            w.writeString("u.png");
            map(w, "truthQuestion", "why?");
        });

        GuestOrderProtocols.PlayTogetherStateProtocol packet = decode(7114, 4028, body);
        // The decoded state sits in the packet's state field.
        LiveGuestPlayTogetherStateProto r = packet.state;

        assertEquals(1L, r.uid);
        assertEquals(2L, r.aid);
        assertEquals(3L, r.orderId);
        assertEquals(2, r.state);
        assertEquals(5, r.catagoryId);
        assertEquals(60, r.leftTime);
        assertEquals(600, r.totalTime);
        assertEquals("nick", r.nick);
        assertEquals("u.png", r.userAvatar);
        assertEquals(mapOf("truthQuestion", "why?"), r.extendInfo);
    }

    @Test
    public void stateSyncReadsCodeMessageStatusAndTimes() {
        byte[] body = body(w -> {
            w.writeInt(-1);
            w.writeString("msg");
            w.writeInt(3);
            w.writeLong(1000L);
            w.writeLong(2000L);
            map(w, "k", "v");
        });

        // Here decode hands back the response packet itself, whose fields are checked directly.
        GuestOrderProtocols.StateSyncResp r = decode(7114, 4022, body);

        // resultCode is read signed, so -1 is kept as -1.
        assertEquals(-1, r.resultCode);
        assertEquals("msg", r.message);
        assertEquals(3, r.status);
        assertEquals(1000L, r.timeMillis);
        assertEquals(2000L, r.serverTime);
        assertEquals(mapOf("k", "v"), r.extendInfo);
    }
}
