/*
 * Drives the lobby core through a recording channel. Each case calls LobbyApi, takes the request
 * it sent from EntChannel.sent(), and answers it with a hand-built reply, a failure or a push. It
 * then compares the event strings the Listener collected, order included. RxJava's computation and
 * IO schedulers are both replaced by one TestScheduler, so the marquee, staggered inserts and
 * periodic refresh run only as tick advances time. Every case starts from a reset core and a fresh
 * plugin start.
 */
package com.yy.mobile.plugin.playtogether.core.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.core.entity.CategoryBean;
import com.yy.mobile.plugin.playtogether.core.entity.HallData;
import com.yy.mobile.plugin.playtogether.core.entity.LinkInfo;
import com.yy.mobile.plugin.playtogether.core.entity.OrderSummary;
import com.yy.mobile.yyprotocol.core.PacketWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class LobbyCoreTest {
    /**
     * This is the fake clock; nothing scheduled on the computation or IO pools runs until tick
     * moves it.
     */
    private final TestScheduler time = new TestScheduler();
    /**
     * Events are stored in arrival order. Most asserts compare the whole list, so an extra or
     * reordered event fails the case.
     */
    private final List<String> events = new ArrayList<>();
    private LobbyApi lobby;

    /** Records the lobby's events as "name args". */
    public class Listener {
        /**
         * Listener is an inner class so its handlers can append to the enclosing case's events
         * list.
         */
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onSuccessRefreshIndexList(List<HallData> list) { events.add("refresh " + aids(list)); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onSuccessLoadmoreIndexlist(List<HallData> list) { events.add("more " + aids(list)); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onInsertSingleData(HallData data) { events.add("insert " + data.aid); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void InsertMarqueeInfo(OrderSummary info, int index) { events.add("marquee " + info.amount + " " + index); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void InsertMarqueeInfoComplete() { events.add("marquee done"); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onSuccessQueryCategotyList(List<CategoryBean> list) { events.add("categories " + list.get(0).name); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onqueryNewUserTip(HallProtocols.NewUserTip tip) { events.add("tip " + tip.names + " " + tip.total); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onQueryBannerSuccess(LinkInfo info) {
            // An entry with an account prints the account's user name, otherwise the identity's
            // appKey. The rotation case relies on this to tell the identity entry from the
            // accounts.
            events.add("banner " + (info.account != null ? info.account.userName : info.identity.appKey));
        }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onFailRefreshIndexList(String msg) { events.add("refresh failed " + msg); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onFailLoadmoreIndexList(String msg) { events.add("more failed " + msg); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onSuccessRefreshCategoryList(int cid, List<HallData> list, int sex) {
            events.add("catalog " + cid + " " + aids(list) + " sex " + sex);
        }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onSuccessLoadmoreCategoryList(int cid, List<HallData> list) { events.add("catalog more " + cid + " " + aids(list)); }
        @CoreEvent(coreClientClass = CategoryListEvent.class)
        public void onFailUpdateCatalogList(String msg, int cid, boolean firstPage) { events.add("catalog failed " + msg + " " + cid + " " + firstPage); }
    }

    @Before
    public void setUp() {
        // Both hooks return the same TestScheduler, so work on either pool shares one timeline.
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        RxJavaPlugins.setIoSchedulerHandler(s -> time);
        // The context is set, the core reset and the plugin started before the Listener is added
        // and LobbyApi fetched, so each case begins from a fresh core.
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        PlayTogetherPlugin.start();
        ICoreManagerBase.addClient(new Listener());
        lobby = ICoreManagerBase.getCore(LobbyApi.class);
    }

    @After
    public void tearDown() {
        // Restores RxJava's default schedulers and clears the context set in setUp.
        RxJavaPlugins.reset();
        ICoreManagerBase.appContext = null;
    }

    /**
     * Reduces a hall list to its aids, so events read like refresh [1, 2, 3].
     */
    private static List<Long> aids(List<HallData> list) {
        List<Long> aids = new ArrayList<>();
        for (HallData data : list) {
            aids.add(data.aid);
        }
        return aids;
    }

    /**
     * Advances one second at a time and drains the main looper after each step. Main-thread work
     * posted by a timer therefore runs before the next second; tick(12) is twelve such steps.
     */
    private void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            time.advanceTimeBy(1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Scans from newest to oldest so the most recent request of the type wins. If none of that
     * type was sent, it throws AssertionError and fails the case.
     */
    private static <T extends IEntProtocol> T last(Class<T> type) {
        List<EntChannel.Sent> sent = EntChannel.sent();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i).request)) {
                return type.cast(sent.get(i).request);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    /** A hall index reply (7115/2012): the halls, then sex, the next page's offset (charge) and time. */
    private static byte[] halls(int sex, int nextOffset, int... aids) {
        PacketWriter w = new PacketWriter();
        // Reply code 0, then the hall count.
        w.writeInt(0);
        w.writeInt(aids.length);
        for (int aid : aids) {
            // Each hall is written as its aid, name anchorN, empty avatar, sex 0, age 20, empty
            // navName, charge 10, discountPrice 8, the unit, no comments and an empty map. This is
            // the layout HallProtocolsTest decodes.
            w.writeInt(aid);
            w.writeString("anchor" + aid);
            w.writeString("");
            w.writeInt(0);
            w.writeInt(20);
            w.writeString("");
            w.writeInt(10);
            w.writeInt(8);
            w.writeString("局");
            w.writeInt(0);
            w.writeInt(0);
        }
        w.writeInt(sex);
        // nextOffset goes in the reply's charge slot, and the next page request carries it back as
        // time: a reply with 20 leads to a load-more request whose time is 20.
        w.writeInt(nextOffset);
        // A time of 0 and an empty map close the reply.
        w.writeInt(0);
        w.writeInt(0);
        return w.toBytes();
    }

    private static int[] range(int from, int to) {
        // Both ends are included: range(1, 14) gives 14 values, 1 through 14.
        int[] values = new int[to - from + 1];
        for (int i = 0; i < values.length; i++) {
            values[i] = from + i;
        }
        return values;
    }

    /** A banner reply (7115/2010): identity (appKey, appSecret, openId), then the banners by name. */
    private static byte[] banners(String appKey, String appSecret, String... names) {
        PacketWriter w = new PacketWriter();
        // Code 0, then appKey, appSecret and an empty openId come first.
        w.writeInt(0);
        w.writeString(appKey);
        w.writeString(appSecret);
        w.writeString("");
        w.writeInt(names.length);
        for (String name : names) {
            // Each name becomes an account's user name, followed by an avatar string built from
            // the name and sex 0.
            w.writeString(name);
            w.writeString("yymobile://" + name);
            w.writeInt(0);
        }
        // Empty trailing map.
        w.writeInt(0);
        return w.toBytes();
    }

    @Test
    public void refreshSendsTheIndexRequestAndItsReplyReachesTheHandler() {
        lobby.refreshIndexList();

        HallProtocols.HallIndexRequest request = last(HallProtocols.HallIndexRequest.class);
        PacketWriter expected = new PacketWriter();
        for (int field : new int[]{0, 2, 0, 0, 0}) { // cid 0, sex all, charge, page offset, empty map
            expected.writeInt(field);
        }
        // The body is looked up by the identity of the request object, so this compares the exact
        // bytes recorded for that request, not just whatever was sent last.
        assertArrayEquals(expected.toBytes(), EntChannel.sent().stream().filter(s -> s.request == request).findFirst().get().body);
        // Three halls is fewer than the ten a refresh shows at once, so all three appear in the
        // single refresh event.
        EntChannel.reply(request, 7115, 2012, halls(2, 3, 1, 2, 3));

        assertEquals(Arrays.asList("refresh [1, 2, 3]"), events);
    }

    @Test
    public void categoryListAndTipByHall() {
        // queryBanner sends a BannerRequest. The reply given to it uses command 2002, whose
        // category list reaches onSuccessQueryCategotyList.
        lobby.queryBanner();
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(1);
        CategoryBean bean = new CategoryBean();
        bean.name = "王者荣耀";
        bean.marshall(w);
        // Empty trailing map of the category reply.
        w.writeInt(0);
        EntChannel.reply(last(HallProtocols.BannerRequest.class), 7115, 2002, w.toBytes());

        lobby.requestCategoryList(4);
        // The id passed to requestCategoryList travels as the request's hallId.
        assertEquals(4, last(HallProtocols.CategoryListRequest.class).hallId.intValue());
        w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(1);
        w.writeString("新人");
        w.writeInt(9);
        w.writeInt(0);
        // The 2008 reply carries one name and a total of 9, then an empty map; the Listener
        // records it as tip [新人] 9.
        EntChannel.reply(last(HallProtocols.CategoryListRequest.class), 7115, 2008, w.toBytes());

        assertEquals(Arrays.asList("categories 王者荣耀", "tip [新人] 9"), events);
    }

    @Test
    public void newUserTipsRunInTheMarqueeAndTheNextTipRequestAsksFromTheFirstAmount() {
        // A refresh also sends a NewUserTipRequest, which the 2006 reply below answers.
        lobby.refreshIndexList();
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(2);
        for (int amount : new int[]{70, 71}) {
            for (int field : new int[]{1, 2, 3, 4, 5}) { // status, actId, packsInfoId, sid, ssid
                w.writeInt(field);
            }
            w.writeString("下单了");
            w.writeInt(amount);
        }
        w.writeInt(0);
        EntChannel.reply(last(HallProtocols.NewUserTipRequest.class), 7115, 2006, w.toBytes());
        // Fifteen seconds lets the marquee show both summaries, each at index 0, and then report
        // that it is done.
        tick(15);

        assertEquals(Arrays.asList("marquee 70 0", "marquee 71 0", "marquee done"), events);
        lobby.refreshIndexList();
        // The next tip request's hallId is 70, the amount of the first summary in the previous
        // reply.
        assertEquals(70, last(HallProtocols.NewUserTipRequest.class).hallId.intValue());
    }

    @Test
    public void bannerReplyShowsABanner() {
        lobby.refreshIndexList();
        // The refresh's IndexCategoryRequest is answered with a 2010 banner reply, and only the
        // first account, ad1, is reported.
        EntChannel.reply(last(HallProtocols.IndexCategoryRequest.class), 7115, 2010, banners("", "", "ad1", "ad2"));

        assertEquals(Arrays.asList("banner ad1"), events);
    }

    @Test
    public void bannersRotateThroughEveryBannerAndTheNewUserTip() {
        for (int i = 0; i < 4; i++) {
            // Pushes answer no request. Each of these four carries the identity appKey key and the
            // two accounts ad1 and ad2.
            EntChannel.push(7115, 2010, banners("key", "secret", "ad1", "ad2"));
        }
        // Sorting makes the check independent of order: the first three events show each of the
        // three entries once. The fourth repeats the first, so the rotation cycles every three
        // pushes.
        List<String> round = new ArrayList<>(events.subList(0, 3));
        round.sort(null);
        assertEquals(Arrays.asList("banner ad1", "banner ad2", "banner key"), round);
        assertEquals(events.get(0), events.get(3));
    }

    @Test
    public void loadMoreAsksFromTheOffsetOfTheLastReply() {
        lobby.refreshIndexList();
        EntChannel.reply(last(HallProtocols.HallIndexRequest.class), 7115, 2012, halls(2, 20, 1, 2));
        lobby.loadMoreIndexList();

        HallProtocols.HallIndexRequest request = last(HallProtocols.HallIndexRequest.class);
        // The previous reply put 20 in its charge slot, and the load-more request carries 20 as
        // its time.
        assertEquals(20, request.time.intValue());
        EntChannel.reply(request, 7115, 2012, halls(2, 40, 3, 4));
        // Each reply reports under the list that asked for it, carrying only its own aids.
        assertEquals(Arrays.asList("refresh [1, 2]", "more [3, 4]"), events);
    }

    @Test
    public void failedIndexRequestsTellWhichListFailed() {
        lobby.refreshIndexList();
        EntChannel.fail(last(HallProtocols.HallIndexRequest.class), "timeout");
        lobby.loadMoreIndexList();
        EntChannel.fail(last(HallProtocols.HallIndexRequest.class), "busy");

        // Each failure message reaches the handler of the list whose request failed.
        assertEquals(Arrays.asList("refresh failed timeout", "more failed busy"), events);
    }

    @Test
    public void catalogPagesKeepTheirOwnOffsetAndTellTheirCid() {
        HallProtocols.HallDataReqBuilder builder = new HallProtocols.HallDataReqBuilder();
        builder.cid = 5;
        builder.sex = 0;
        // updateCatalogList asks for the first page of cid 5 and queryCatalogList for later pages,
        // both from the same builder.
        lobby.updateCatalogList(builder);
        EntChannel.reply(last(HallProtocols.HallIndexRequest.class), 7115, 2012, halls(0, 30, 7));
        lobby.queryCatalogList(builder);
        HallProtocols.HallIndexRequest request = last(HallProtocols.HallIndexRequest.class);
        // The offset 30 comes from the catalog's own previous reply.
        assertEquals(30, request.time.intValue());
        EntChannel.reply(request, 7115, 2012, halls(0, 60, 8));
        lobby.queryCatalogList(builder);
        EntChannel.fail(last(HallProtocols.HallIndexRequest.class), "busy");

        // The failure event carries cid 5 and false, because the request that failed was for a
        // later page.
        assertEquals(Arrays.asList("catalog 5 [7] sex 0", "catalog more 5 [8]", "catalog failed busy 5 false"), events);
    }

    @Test
    public void aLongRefreshShowsTenAndInsertsTheRestLastFirstEveryThreeSeconds() {
        lobby.refreshIndexList();
        // Fourteen halls are returned: the first ten go into the refresh event and the last four
        // are held back.
        EntChannel.reply(last(HallProtocols.HallIndexRequest.class), 7115, 2012, halls(2, 14, range(1, 14)));
        tick(12);

        // Within twelve one-second ticks, the held-back halls arrive as single inserts from aid 14
        // down to 11. The marquee reports done after the first insert.
        assertEquals(Arrays.asList("refresh [1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", "insert 14", "marquee done", "insert 13",
                "insert 12", "insert 11"), events);
    }

    @Test
    public void withAutoInsertOffTheHallShownAgainInsertsNothing() {
        // Auto insert is turned off before the list loads.
        lobby.setAutoInsertEnabled(false);
        lobby.refreshIndexList();
        EntChannel.reply(last(HallProtocols.HallIndexRequest.class), 7115, 2012, halls(2, 14, range(1, 14)));
        // The lobby is told it is visible again; with auto insert off, no inserts follow.
        lobby.onVisibilityChanged(true, false);
        tick(12);

        assertEquals(Arrays.asList("refresh [1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", "marquee done"), events);
    }

    @Test
    public void everyMinuteThePageIsAskedAgainAndItsHallsAreInsertedOneByOne() {
        lobby.refreshIndexList();
        EntChannel.reply(last(HallProtocols.HallIndexRequest.class), 7115, 2012, halls(2, 10, 1));
        // The count is taken after the first reply, so only the requests of the following minute
        // are counted.
        int sent = EntChannel.sent().size();
        tick(60);

        HallProtocols.HallIndexRequest request = last(HallProtocols.HallIndexRequest.class);
        // Exactly two requests go out during the minute, and the last HallIndexRequest asks from
        // offset 10, taken from the first reply.
        assertEquals(sent + 2, EntChannel.sent().size());
        assertEquals(10, request.time.intValue());
        EntChannel.reply(request, 7115, 2012, halls(2, 20, 5, 6));
        tick(3);
        // Both halls of the re-asked page arrive as separate inserts within three seconds.
        assertEquals(Arrays.asList("refresh [1]", "marquee done", "insert 5", "insert 6"), events);
    }

    @Test
    public void aHallErrorStopsTheMarqueeOnlyWhileAnActivityIsShown() {
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        lobby.refreshIndexList();
        // With no activity shown, failing the IndexCategoryRequest still lets the marquee report
        // done.
        EntChannel.fail(last(HallProtocols.IndexCategoryRequest.class), "busy");
        tick(5);
        assertEquals(Arrays.asList("marquee done"), events);

        // setup takes a FragmentActivity through creation to the shown state.
        Robolectric.buildActivity(FragmentActivity.class).setup();
        lobby.refreshIndexList();
        EntChannel.fail(last(HallProtocols.IndexCategoryRequest.class), "busy");
        tick(5);
        // With the activity shown, the second failure adds no event, so the list still holds only
        // the first marquee done.
        assertEquals(Arrays.asList("marquee done"), events);
    }
}
