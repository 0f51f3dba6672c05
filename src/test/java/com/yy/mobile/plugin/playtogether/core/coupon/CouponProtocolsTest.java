/*
 * Checks the byte layout of the coupon messages in both directions. Each request case fills a
 * request object and compares marshalled output with a body written field by field through the
 * Wire helpers. Each reply case builds a body the same way and decodes it under 7117 and a command
 * number into a typed reply. Only the reply cases call their group's registerProtocols first; the
 * request cases call none. The order of writes in each hand-built body is what is pinned, so
 * moving one field in a message breaks exactly the case that covers it.
 */
package com.yy.mobile.plugin.playtogether.core.coupon;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.coupon;
import static com.yy.mobile.plugin.playtogether.core.Wire.decode;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static com.yy.mobile.plugin.playtogether.core.Wire.mapOf;
import static com.yy.mobile.plugin.playtogether.core.Wire.marshalled;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxProtocol;
import com.yy.mobile.plugin.playtogether.core.coupon.order.CouponProtocol;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.QueryCouponProto;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.QueryCouponProtos;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.CouponRedPointProtos;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UseCouponProtos;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.proto.UseCouponProto;
import com.yy.mobile.plugin.playtogether.core.entity.PackNotify2ChannelRespProto;
import com.yy.mobile.plugin.playtogether.core.entity.SharePacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Service 7117: chest box, coupon order, query coupon, use coupon and red point messages. */
@RunWith(RobolectricTestRunner.class)
public class CouponProtocolsTest {

    @Test
    public void chestCouponRequestWritesCouponIdAsLongThenMap() {
        ChestBoxProtocol.CouponInHallReq request = new ChestBoxProtocol.CouponInHallReq();
        // 5000000000 is above 4294967295, the largest unsigned 32-bit value, so the bytes only
        // match if couponId goes out as a full 64-bit long.
        request.couponId = 5000000000L;
        request.extendInfo.put("from", "hall");

        // extendInfo follows the fixed fields, and map writes the one pair that was put above.
        byte[] expected = body(w -> {
            w.writeLong(5000000000L);
            map(w, "from", "hall");
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void chestBoxResponseReadsCountsTipsCouponThenMap() {
        ChestBoxProtocol.registerProtocols();
        byte[] body = body(w -> {
            w.writeInt(0);                 // result
            w.writeInt(1);                 // chest
            w.writeInt(2);                 // couponGain
            w.writeString("tips");
            // coupon writes only the id and name from its arguments; the asserts below expect
            // fixed values for every other coupon field.
            coupon(w, 6000000000L, "free ride");
            map(w, "k", "v");
        });

        ChestBoxProtocol.ChestBoxHallResp r = decode(7117, 5102, body);

        assertEquals(0, r.result);
        assertEquals(1, r.chest);
        assertEquals(2, r.couponGain);
        assertEquals("tips", r.tips);
        assertEquals(6000000000L, r.coupon.id);
        assertEquals("free ride", r.coupon.name);
        assertEquals(2, r.coupon.type);
        assertEquals("descr", r.coupon.descr);
        assertEquals(500, r.coupon.prices);
        assertEquals(1700000000L, r.coupon.expiration_time);
        assertEquals(-1, r.coupon.state);
        assertEquals(mapOf("k", "v"), r.extendInfo);
    }

    @Test
    public void chestCouponResponseReadsCouponIdAsUint32() {
        ChestBoxProtocol.registerProtocols();
        byte[] body = body(w -> {
            w.writeInt(3);
            w.writeInt(-1);                // couponId: 32 bits on the reply side
            map(w, "k", "v");
        });

        ChestBoxProtocol.CouponInLiveRoomResp r = decode(7117, 5108, body);

        assertEquals(3, r.result);
        // The request side writes couponId as a long, but this reply reads it as unsigned 32 bits,
        // so the all-ones int -1 becomes 2^32 - 1 = 4294967295.
        assertEquals(4294967295L, r.couponId);
        assertEquals(mapOf("k", "v"), r.extendInfo);
    }

    @Test
    public void grabFirstOrderCouponRequestWritesOrderPackActThenMap() {
        CouponProtocol.GrabFirstOrderCouponReq request = new CouponProtocol.GrabFirstOrderCouponReq();
        request.orderId = 1L;
        request.packId = 2L;
        request.actId = 3L;
        request.extras.put("k", "v");

        // The three ids go out as 64-bit longs in the order order, pack, activity. Distinct small
        // values make any swap of two ids show up as a byte mismatch.
        byte[] expected = body(w -> {
            w.writeLong(1L);
            w.writeLong(2L);
            w.writeLong(3L);
            map(w, "k", "v");
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void sharePacksResponseReadsTextsBeforeIds() {
        CouponProtocol.registerProtocols();
        // The three share strings come before actId and packsInfoId, and bindingPhone is a single
        // boolean just ahead of the map.
        byte[] body = body(w -> {
            w.writeInt(0);                 // result
            w.writeInt(1);                 // status
            w.writeString("title");
            w.writeString("text");
            w.writeString("copy");
            w.writeLong(7L);               // actId
            w.writeLong(8L);               // packsInfoId
            w.writeInt(2);                 // shareType
            w.writeBoolean(true);          // bindingPhone
            map(w, "k", "v");
        });

        // The decoded fields sit on packet.sharePacks rather than on the reply object itself.
        CouponProtocol.SharePacksResp packet = decode(7117, 5602, body);
        SharePacks r = packet.sharePacks;

        assertEquals(0, r.result);
        assertEquals(1, r.status);
        assertEquals("title", r.shareTitle);
        assertEquals("text", r.shareText);
        assertEquals("copy", r.shareCopyText);
        assertEquals(7L, r.actId);
        assertEquals(8L, r.packsInfoId);
        assertEquals(2, r.shareType);
        assertTrue(r.bindingPhone);
        assertEquals(mapOf("k", "v"), r.extendInfo);
    }

    @Test
    public void packNotifyPushReadsIdsDelayThenAnchor() {
        CouponProtocol.registerProtocols();
        // This push has no trailing map; the body ends after the two anchor strings.
        byte[] body = body(w -> {
            w.writeLong(1L);               // orderId
            w.writeLong(2L);               // packId
            w.writeLong(3L);               // actId
            w.writeLong(4L);               // aid
            w.writeLong(5L);               // bossId
            w.writeInt(-1);                // delayMSec, unsigned
            w.writeString("a.png");
            w.writeString("Anchor");
        });

        CouponProtocol.PackNotifyPush packet = decode(7117, 4029, body);
        PackNotify2ChannelRespProto r = packet.packNotify;

        assertEquals(1L, r.orderId);
        assertEquals(2L, r.packId);
        assertEquals(3L, r.actId);
        assertEquals(4L, r.aid);
        // bossId is read through its getter, while the other ids are plain fields.
        assertEquals(5L, r.getBossId());
        // Like the chest coupon id, the all-ones int comes back unsigned as 4294967295.
        assertEquals(4294967295L, r.delayMSec);
        assertEquals("a.png", r.anchorAvatar);
        assertEquals("Anchor", r.anchorName);
    }

    @Test
    public void queryCouponRequestWritesUidStatePageSizePageNoThenMap() {
        // The constructor arguments are, in order, uid 10, state 1, page size 20 and page number
        // 3, as the case name lists them. Nothing is added to the map, so the body ends with
        // map(w) given no pairs.
        QueryCouponProtos.QueryCouponRequest request = new QueryCouponProtos.QueryCouponRequest(10L, 1, 20, 3);

        byte[] expected = body(w -> {
            w.writeLong(10L);
            w.writeInt(1);
            w.writeInt(20);
            w.writeInt(3);
            map(w);
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void queryCouponResponseReadsResultTotalCouponsThenMap() {
        QueryCouponProtos.registerProtocols();
        byte[] body = body(w -> {
            // total is a separate field from the list count, so 9 against a single coupon is
            // allowed and read as given.
            w.writeInt(0);
            w.writeInt(9);                 // total
            w.writeInt(1);
            coupon(w, 11L, "c11");
            map(w, "k", "v");
        });

        QueryCouponProtos.QueryCouponResponse packet = decode(7117, 5006, body);
        QueryCouponProto r = packet.proto;

        assertEquals(0, r.result);
        assertEquals(9, r.total);
        assertEquals(1, r.couponBeans.size());
        assertEquals(11L, r.couponBeans.get(0).id);
        assertEquals("c11", r.couponBeans.get(0).name);
        assertEquals(mapOf("k", "v"), r.extendInfo);
    }

    @Test
    public void useCouponRequestWritesCategoryTotalPriceThenMap() {
        UseCouponProtos.UseCouponRequest request = new UseCouponProtos.UseCouponRequest();
        request.categoryId = 10L;
        // 5000000000 does not fit in 32 bits, so the second long is checked at its full width.
        request.totalPrice = 5000000000L;
        // The order id travels only as a string entry in extendInfo, not as a fixed field.
        request.extendInfo.put("orderId", "3");

        byte[] expected = body(w -> {
            w.writeLong(10L);
            w.writeLong(5000000000L);
            map(w, "orderId", "3");
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void useCouponResponseReadsBestThenUsableThenUnusable() {
        UseCouponProtos.registerProtocols();
        // The best coupon comes alone with no count in front of it. It is followed by a counted
        // usable list and a counted unusable list, each holding one coupon here.
        byte[] body = body(w -> {
            w.writeInt(0);
            coupon(w, 1L, "best");
            w.writeInt(1);
            coupon(w, 2L, "usable");
            w.writeInt(1);
            coupon(w, 3L, "expired");
            map(w, "k", "v");
        });

        UseCouponProtos.UseCouponResponse packet = decode(7117, 5052, body);
        UseCouponProto r = packet.proto;

        assertEquals(0, r.result);
        assertEquals(1L, r.coupon.id);
        assertEquals("best", r.coupon.name);
        assertEquals(1, r.coupons.size());
        assertEquals(2L, r.coupons.get(0).id);
        assertEquals(1, r.unavailableCoupons.size());
        assertEquals(3L, r.unavailableCoupons.get(0).id);
        assertEquals(mapOf("k", "v"), r.extendInfo);
    }

    @Test
    public void redPointFetchRequestWritesUidThenMap() {
        CouponRedPointProtos.CouponRedPointFetchRequest request = new CouponRedPointProtos.CouponRedPointFetchRequest();
        request.uid = 77L;

        // The red point fetch carries only the uid as a long, followed by an empty map.
        byte[] expected = body(w -> {
            w.writeLong(77L);
            map(w);
        });
        assertArrayEquals(expected, marshalled(request));
    }

    @Test
    public void newUserCouponReplyReadsItsExtras() {
        CouponProtocol.registerProtocols();
        // Command 5002 under CouponProtocol yields NewUserCouponResp, whose trailing map is
        // exposed as extras rather than extendInfo.
        CouponProtocol.NewUserCouponResp reply = decode(7117, 5002, body(w -> {
            w.writeInt(0);
            coupon(w, 31, "new");
            map(w, "tip", "welcome");
        }));
        assertEquals(31, reply.coupon.id);
        assertEquals("welcome", reply.extras.get("tip"));
    }
}
