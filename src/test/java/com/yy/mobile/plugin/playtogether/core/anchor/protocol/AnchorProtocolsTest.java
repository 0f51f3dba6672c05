/*
 * Checks the anchor protocols byte for byte. Requests are filled through their setters, marshalled
 * with Wire.marshalled and compared with bodies written field by field through Wire.body. Replies
 * are written field by field and decoded through ProtosMapper by (7114, min type), so each test
 * first calls the matching registerProtocols, without which decode finds no class and the
 * assertion in Wire.decode fails. uint32 fields are written here with writeInt, and the byte
 * comparisons show both give the same bytes.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.category;
import static com.yy.mobile.plugin.playtogether.core.Wire.decode;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static com.yy.mobile.plugin.playtogether.core.Wire.mapOf;
import static com.yy.mobile.plugin.playtogether.core.Wire.marshalled;
import static com.yy.mobile.plugin.playtogether.core.Wire.readBack;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.OrderDetail;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AnchorProtocolsTest {

    /**
     * Sets only id, inService and discount, the bean fields the request builders below put on the
     * wire.
     */
    private static CategoryBean bean(int id, int inService, int discount) {
        CategoryBean bean = new CategoryBean();
        bean.id = id;
        bean.inService = inService;
        bean.discount = discount;
        return bean;
    }

    @Test
    public void orderActionWritesOrderIdUserIdActionThenEmptyMap() {
        OrderActionProtocols.OrderActionProtocol request = new OrderActionProtocols.OrderActionProtocol();
        // Order id, user id 42 and action 4; the expected body shows the user id as four bytes and
        // an empty map closing it.
        request.setOrder(1234567890123L, new Uint32(42), 4);

        byte[] expected = body(w -> {
            w.writeLong(1234567890123L);
            w.writeInt(42);
            w.writeInt(4);
            map(w);
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void categoryDiscountWritesIdThenInvertedStatusAndDiscountMaps() {
        CategoryDiscountProtocols.CategoryDiscountRequest request = new CategoryDiscountProtocols.CategoryDiscountRequest();
        // Category id 7 with one bean whose inService is 0 and discount 80.
        request.setCategories(7, Arrays.asList(bean(7, 0, 80)));

        byte[] expected = body(w -> {
            // Id, then a status map of count 1 with key 7 and value 1, then a discount map of
            // count 1 with key 7 and value 80, then an empty map.
            w.writeInt(7);
            w.writeInt(1);
            w.writeInt(7);
            w.writeInt(1);                 // inService 0 is sent as 1
            w.writeInt(1);
            w.writeInt(7);
            w.writeInt(80);
            map(w);
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void serviceStartWritesCategoryIdListThenMap() {
        ServiceStartProtocols.ServiceStartRequest request = new ServiceStartProtocols.ServiceStartRequest();
        // Only bean ids are sent, as a count and then each id in list order: 2, 5, 9.
        request.addCategoryIds(Arrays.asList(bean(5, 0, 0), bean(9, 0, 0)));

        byte[] expected = body(w -> {
            w.writeInt(2);
            w.writeInt(5);
            w.writeInt(9);
            map(w);
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void orderListResponseReadsOrderDetails() {
        // Must run before decode, or no class is registered for 7114/4015.
        OrderListProtocols.registerProtocols();
        byte[] body = body(w -> {
            w.writeString("notice");
            w.writeInt(0);                 // resultCode
            w.writeString("tip");
            w.writeInt(1);                 // pageIndex
            w.writeInt(0);                 // total
            w.writeString("token");
            // Order count 1; one order detail follows.
            w.writeInt(1);
            w.writeLong(9000000000L);      // id
            // -2 as four bytes reads back as 4294967294, which is 2^32 minus 2.
            w.writeInt(-2);                // aid, unsigned
            w.writeString("a.png");
            w.writeString("Anchor");
            w.writeInt(1);                 // anchorSex
            w.writeInt(20);                // anchorAge
            w.writeInt(77);                // uid
            w.writeString("u.png");
            w.writeString("User");
            w.writeInt(2);                 // userSex
            w.writeInt(22);                // userAge
            w.writeInt(3);                 // anchorType
            // The full category layout from Wire.category, nested inside the order.
            category(w, 5, "LOL");
            w.writeInt(2);                 // number
            w.writeString("5.00");
            w.writeInt(4);                 // status
            w.writeInt(1);                 // isLive
            w.writeLong(100L);             // sid
            w.writeLong(200L);             // ssid
            w.writeString("desc");
            w.writeLong(11L);              // createTime
            w.writeLong(12L);              // beginTime
            w.writeLong(13L);              // endTime
            w.writeInt(5);                 // star
            w.writeInt(6);                 // refundable
            w.writeInt(7);                 // appealable
            w.writeInt(8);                 // anchorInvited
            w.writeInt(9);                 // commentType
            w.writeString("today");
            // Tags list: count 1, then "fun".
            w.writeInt(1);
            w.writeString("fun");          // tags
            // Three maps end the body: the order's statusInfo and extendInfo, then the response's
            // own extras.
            map(w, "realPay", "4.50");
            map(w, "pid", "p1");
            map(w, "k", "v");
        });

        OrderListProtocols.OrderListResponse r = decode(7114, 4015, body);

        assertEquals("notice", r.notice);
        assertEquals("tip", r.tip);
        assertEquals(0, r.total);
        assertEquals(1, r.orderDetails.size());
        OrderDetail d = r.orderDetails.get(0);
        assertEquals(9000000000L, d.id);
        assertEquals(4294967294L, d.aid);
        assertEquals("a.png", d.anchorAvarter);
        assertEquals("Anchor", d.anchorNickName);
        assertEquals(1, d.anchorSex);
        assertEquals(20, d.anchorAge);
        assertEquals(77L, d.uid);
        assertEquals("u.png", d.userAvarter);
        assertEquals("User", d.userNickName);
        assertEquals(2, d.userSex);
        assertEquals(22, d.userAge);
        assertEquals(3, d.anchorType);
        assertEquals(5, d.categoryBean.id);
        assertEquals("LOL", d.categoryBean.name);
        assertEquals(2, d.number);
        assertEquals("5.00", d.total);
        assertEquals(4, d.status);
        assertEquals(1, d.isLive);
        assertEquals(100L, d.sid);
        assertEquals(200L, d.ssid);
        assertEquals("desc", d.decription);
        // The three times are boxed Long and commentType a boxed Integer, so the expected values
        // are boxed for equals.
        assertEquals(Long.valueOf(11L), d.createTime);
        assertEquals(Long.valueOf(12L), d.beginTime);
        assertEquals(Long.valueOf(13L), d.endTime);
        assertEquals(5, d.star);
        assertEquals(6, d.refundable);
        assertEquals(7, d.appealable);
        assertEquals(8, d.anchorInvited);
        assertEquals(Integer.valueOf(9), d.commentType);
        assertEquals("today", d.commentTime);
        assertEquals(Arrays.asList("fun"), d.tags);
        assertEquals(mapOf("realPay", "4.50"), d.statusInfo);
        assertEquals(mapOf("pid", "p1"), d.extendInfo);
    }

    @Test
    public void aNewOrderReadsBackWhatItWrites() {
        OrderDetail order = new OrderDetail();
        order.id = 9000000000L;
        order.aid = 4294967294L;
        order.uid = 77;
        order.anchorInvited = 8;
        order.commentType = 9;
        order.commentTime = "today";

        // readBack marshals order through a PacketWriter and unmarshals the bytes into the fresh
        // OrderDetail.
        OrderDetail d = readBack(order, new OrderDetail());

        assertEquals(4294967294L, d.aid);
        assertEquals(77L, d.uid);
        // createTime was never set yet reads back as 0, and tags and both maps come back empty,
        // not null, since isEmpty is called on them.
        assertEquals(Long.valueOf(0L), d.createTime);
        assertEquals(8, d.anchorInvited);
        assertEquals(Integer.valueOf(9), d.commentType);
        assertEquals("today", d.commentTime);
        assertTrue(d.tags.isEmpty());
        assertTrue(d.statusInfo.isEmpty());
        assertTrue(d.extendInfo.isEmpty());
    }

    @Test
    public void categoryListResponseReadsBodyAfterZeroStatus() {
        // Registration for 4004 must precede decode.
        CategoryProtocols.registerProtocols();
        byte[] body = body(w -> {
            w.writeInt(0);                 // call status
            w.writeInt(2);                 // resultCode
            w.writeInt(1);
            category(w, 7, "LOL");
            map(w, "new", "0");
        });

        CategoryProtocols.CategoryListResponse r = decode(7114, 4004, body);

        assertEquals(2, r.resultCode);
        assertEquals(1, r.categories.size());
        assertEquals(7, r.categories.get(0).id);
        assertEquals(mapOf("new", "0"), r.extras);
        // The extras hold "new" = "0", and firstPlay reads false.
        assertFalse(r.firstPlay);
    }

    @Test
    public void timeElapseInfoReadsDurationBeforeUserId() {
        TimeElapseProtocols.registerProtocols();
        byte[] body = body(w -> {
            w.writeLong(555L);             // orderId
            w.writeInt(1);                 // duration
            w.writeInt(30);                // remainingSeconds
            w.writeInt(77);                // userId
            w.writeString("nick");
            w.writeString("a.png");
            w.writeString("LOL");
            w.writeString("lol.png");
            w.writeInt(2);                 // status
            // Price 1550 becomes the text "15.5": 1550 / 100 = 15.50, shown without the trailing
            // zero.
            w.writeInt(1550);              // price
            w.writeInt(1);                 // flag
            w.writeString("remark");
            map(w, "k", "v");
        });

        TimeElapseProtocols.TimeElapseInfo r = decode(7114, 4027, body);

        assertEquals(555L, r.getOrderId());
        assertEquals(1, r.getDuration());
        assertEquals(30, r.getRemainingSeconds());
        assertEquals(new Uint32(77), r.getUserId());
        assertEquals("nick", r.getNickname());
        assertEquals("a.png", r.getAvatar());
        assertEquals("LOL", r.getGameName());
        assertEquals("lol.png", r.getGameIcon());
        assertEquals(2, r.getStatus());
        assertEquals("15.5", r.getPriceText());
        assertEquals("remark", r.getRemark());
    }

    @Test
    public void anchorActionNotifyReadsOrderUserActionFlagThenMap() {
        AnchorActionProtocols.registerProtocols();
        byte[] body = body(w -> {
            w.writeLong(888L);
            w.writeInt(77);                // userId
            w.writeInt(3);                 // anchorAction
            w.writeInt(1);                 // actionFlag
            map(w, "categoryName", "LOL");
        });

        AnchorActionProtocols.AnchorActionNotify r = decode(7114, 4024, body);

        // userId and actionFlag are written only to keep the layout; they are not asserted.
        assertEquals(888L, r.getOrderId());
        assertEquals(3, r.getAnchorAction());
        assertEquals("LOL", r.getCategoryName());
    }

    @Test
    public void serviceAvailableResponseReadsFlagThenMap() {
        ServiceAvailableProtocols.registerProtocols();
        byte[] body = body(w -> {
            w.writeInt(1);
            map(w, "serviceState", "1");
        });

        ServiceAvailableProtocols.ServiceAvailableResponse r = decode(7114, 4002, body);

        // Flag 1 reads as serviceAvailable true, and the trailing map lands in responseParams.
        assertTrue(r.serviceAvailable);
        assertEquals(mapOf("serviceState", "1"), r.responseParams);
    }

    @Test
    public void singleResultRepliesDecodeUnderTheirOwnIds() {
        ServiceStartProtocols.registerProtocols();
        ServiceStatusProtocols.registerProtocols();
        CategoryDiscountProtocols.registerProtocols();

        // Each single-result reply decodes under its own min type, 4008 start, 4013 status and
        // 1004 play state with a trailing map; the negative -3 comes through unchanged.
        ServiceStartProtocols.ServiceStartResponse start = decode(7114, 4008, body(w -> w.writeInt(-3)));
        ServiceStatusProtocols.ServiceStatusResponse status = decode(7114, 4013, body(w -> w.writeInt(5)));
        CategoryDiscountProtocols.PlayStateResponse play = decode(7114, 1004, body(w -> {
            w.writeInt(6);
            map(w, "k", "v");
        }));

        assertEquals(-3, start.result);
        assertEquals(5, status.result);
        assertEquals(6, play.resultCode);
        assertEquals(mapOf("k", "v"), play.extras);
    }

    @Test
    public void acceptRefundReplyKeepsAFailedResult() {
        OrderActionProtocols.registerProtocols();
        // The body is just the result, 7, and getResult keeps that nonzero value.
        OrderActionProtocols.AcceptRefundProtocol reply = decode(7114, 4017, body(w -> w.writeUint32(new Uint32(7))));
        assertEquals(7, reply.getResult());
    }
}
