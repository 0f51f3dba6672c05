/*
 * Pins the wire layout of the 7115 hall messages. One request is built through HallDataReqBuilder
 * and compared byte for byte with a hand-written body. Four replies are decoded from hand-written
 * bodies by command number, after registerProtocols runs before each case. The last two cases
 * share assertFirstOrder, so the same order summary is checked once when decoded from a reply and
 * once after OrderSummary is written and read back on its own.
 */
package com.yy.mobile.plugin.playtogether.core.data;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.category;
import static com.yy.mobile.plugin.playtogether.core.Wire.decode;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static com.yy.mobile.plugin.playtogether.core.Wire.mapOf;
import static com.yy.mobile.plugin.playtogether.core.Wire.marshalled;
import static com.yy.mobile.plugin.playtogether.core.Wire.readBack;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.plugin.playtogether.core.entity.OrderSummary;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HallProtocolsTest {

    @Before
    public void register() {
        // Runs before every case, because each reply case decodes through the registered hall
        // replies.
        HallProtocols.registerProtocols();
    }

    @Test
    public void hallIndexRequestFromBuilderWritesCidSexChargeTimeThenMap() {
        HallProtocols.HallDataReqBuilder builder = new HallProtocols.HallDataReqBuilder();
        builder.cid = 3;
        builder.sex = 1;
        builder.charge = 2;
        // time is a long on the builder, yet it appears in the body as a 32-bit int next to cid,
        // sex and charge.
        builder.time = 40L;
        builder.extendInfo.put("page", "2");

        byte[] expected = body(w -> {
            w.writeInt(3);
            w.writeInt(1);
            w.writeInt(2);
            w.writeInt(40);
            map(w, "page", "2");
        });
        // The builder itself is never marshalled; build() produces the request that is.
        assertArrayEquals(expected, marshalled(builder.build()));
    }

    @Test
    public void hallIndexResponseReadsHallDataList() {
        // Per hall, the fields are aid, name, avatar, sex, age, navName, charge, discountPrice,
        // unit, a counted comments list and a map. The reply's own sex, charge, time and map
        // follow the list.
        byte[] body = body(w -> {
            w.writeInt(0);                 // code
            w.writeInt(1);                 // one HallData
            w.writeInt(-1);                // aid, unsigned
            w.writeString("Ann");
            w.writeString("ann.png");
            w.writeInt(2);                 // sex
            w.writeInt(19);                // age
            w.writeString("LOL");
            w.writeInt(300);               // charge
            w.writeInt(250);               // discountPrice
            w.writeString("局");
            // This is the count of the comments list; one entry, "nice", follows.
            w.writeInt(1);
            w.writeString("nice");         // comments
            map(w, "isSenior", "1");
            // After the hall list, the reply carries its own sex, charge and time. These are kept
            // apart from each hall's fields of the same names.
            w.writeInt(1);                 // sex
            w.writeInt(20);                // charge
            w.writeInt(30);                // time
            map(w, "k", "v");
        });

        HallProtocols.HallIndexResponse r = decode(7115, 2012, body);

        // The reply's code and trailing numbers are Uint32 objects, so they are compared with new
        // Uint32 values rather than ints.
        assertEquals(new Uint32(0), r.code);
        assertEquals(new Uint32(1), r.sex);
        assertEquals(new Uint32(20), r.charge);
        assertEquals(new Uint32(30), r.time);
        assertEquals(mapOf("k", "v"), r.extras);
        assertEquals(1, r.halls.size());
        HallData hall = r.halls.get(0);
        assertEquals(4294967295L, hall.aid);
        assertEquals("Ann", hall.name);
        assertEquals("ann.png", hall.avatar);
        assertEquals(2, hall.sex);
        assertEquals(19, hall.age);
        assertEquals("LOL", hall.navName);
        assertEquals(300, hall.charge);
        assertEquals(250, hall.discountPrice);
        assertEquals("局", hall.unit);
        assertEquals(Arrays.asList("nice"), hall.comments);
        assertEquals(mapOf("isSenior", "1"), hall.extendInfo);
    }

    @Test
    public void categoryListResponseReadsCategoryBeans() {
        byte[] body = body(w -> {
            w.writeInt(0);
            w.writeInt(1);
            // category writes id and name from its arguments; the asserts below restate the fixed
            // values it is expected to give every other field.
            category(w, 7, "LOL");
            map(w, "k", "v");
        });

        HallProtocols.CategoryListResponse r = decode(7115, 2002, body);

        assertEquals(new Uint32(0), r.code);
        assertEquals(mapOf("k", "v"), r.extras);
        assertEquals(1, r.categories.size());
        CategoryBean c = r.categories.get(0);
        assertEquals(7, c.id);
        assertEquals("LOL", c.name);
        assertEquals(11, c.icon);
        assertEquals("url", c.url);
        assertEquals("img", c.img);
        assertEquals(1800, c.duration);
        assertEquals(12, c.chargeId);
        assertEquals(250, c.charge);
        assertEquals("局", c.uint);
        assertEquals(13, c.discount);
        assertEquals(200, c.discountPrice);
        assertEquals("rule", c.rule);
        assertEquals(14, c.owned);
        assertEquals(15, c.inService);
        assertEquals(16, c.group);
        assertEquals(mapOf("senior", "1"), c.extendInfo);
    }

    @Test
    public void bannerResponseReadsIdentityThenAccounts() {
        byte[] body = body(w -> {
            w.writeInt(-2);                // code, signed
            w.writeString("key");
            w.writeString("secret");
            w.writeString("open");
            w.writeInt(1);
            w.writeString("Bob");
            w.writeString("bob.png");
            w.writeInt(1);                 // userSex
            map(w, "k", "v");
        });

        HallProtocols.BannerResponse r = decode(7115, 2010, body);

        // -2 comes back as -2 because this reply keeps code signed, unlike the Uint32 code of the
        // hall index and category replies.
        assertEquals(-2, r.code);
        // appKey, appSecret and openId are read into r.info before the counted account list.
        assertEquals("key", r.info.appKey);
        assertEquals("secret", r.info.appSecret);
        assertEquals("open", r.info.openId);
        assertEquals(1, r.items.size());
        LinkInfo.Account account = r.items.get(0);
        assertEquals("Bob", account.userName);
        assertEquals("bob.png", account.userAvatar);
        assertEquals(1, account.userSex);
        assertEquals(mapOf("k", "v"), r.extras);
    }

    @Test
    public void newUserTipResponseReadsOrderSummariesAsUint32() {
        byte[] body = body(w -> {
            // Every summary number in this reply is 32 bits. The -1 written for actId is therefore
            // read as 4294967295.
            w.writeInt(0);
            w.writeInt(1);
            w.writeInt(2);                 // status
            w.writeInt(-1);                // actId, unsigned
            w.writeInt(5);                 // packsInfoId
            w.writeInt(100);               // beginTime
            w.writeInt(200);               // endTime
            w.writeString("first order");
            w.writeInt(990);               // amount
            map(w, "k", "v");
        });

        HallProtocols.NewUserTipResponse r = decode(7115, 2006, body);

        assertEquals(0, r.code);
        assertEquals(mapOf("k", "v"), r.extras);
        OrderSummary s = r.items.get(0);
        assertEquals(2, s.status);
        assertFirstOrder(s);
    }

    @Test
    public void anOrderSummaryReadsBackWhatItWrites() {
        OrderSummary summary = new OrderSummary();
        summary.status = 2;
        // 2^32 - 1 is the largest value an unsigned 32-bit field holds, so it only survives the
        // round trip if actId is written and read unsigned.
        summary.actId = 4294967295L;
        summary.packsInfoId = 5;
        summary.beginTime = 100;
        summary.endTime = 200;
        summary.remark = "first order";
        summary.amount = 990;

        // readBack receives the filled summary and a fresh one, and the summary it returns must
        // carry every field asserted below.
        assertFirstOrder(readBack(summary, new OrderSummary()));
    }

    /** The first-order summary both tests carry: 4294967295/5, 100 to 200, "first order", 990. */
    private static void assertFirstOrder(OrderSummary s) {
        // status is left to the callers; the reply case checks it just before calling this helper.
        assertEquals(4294967295L, s.actId);
        assertEquals(5L, s.packsInfoId);
        assertEquals(100L, s.beginTime);
        assertEquals(200L, s.endTime);
        assertEquals("first order", s.remark);
        assertEquals(990L, s.amount);
    }
}
