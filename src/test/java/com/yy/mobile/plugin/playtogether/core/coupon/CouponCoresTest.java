/*
 * Tests the coupon cores end to end: red bags pushed into the room, grabbing and using their
 * coupons, the boss's gift pack to share, the new-user coupon at login, the delayed coupon tip,
 * usable coupons, the red point and chest boxes. The RxJava computation scheduler is swapped for a
 * TestScheduler, so every timed delay fires only when later() advances it. I/O work runs inline,
 * so a reply is handled inside the EntChannel.reply call. The host cores are stubbed: the profile
 * core records the phone-bind url it is asked with, and the dialog core uses the activity on
 * screen. Outcomes are read from the requests EntChannel records, from the Events client's string
 * log, and from the fragments and dialogs shown.
 */
package com.yy.mobile.plugin.playtogether.core.coupon;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.coupon;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.CreateOrderPopupComponent;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.PayCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UrlSettings;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.PayCore;
import com.garvato.core.playtogether.ICouponRedPointClient;
import com.garvato.core.playtogether.ICouponRedPointCore;
import com.garvato.core.playtogether.IPlayTogetherClient;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.common.OrderPopupUtils;
import com.yy.mobile.plugin.playtogether.common.WebUrls;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxAnimator;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxClosePref;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxCore;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxEvent;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxProtocol;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.CouponTipsClient;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.QueryCouponCore;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UsableCouponClient;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UseCouponCore;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.proto.UseCouponProto;
import com.yy.mobile.plugin.playtogether.ui.dialog.CouponBagDialog;
import com.yy.mobile.plugin.playtogether.ui.dialog.GrabRedBagDialog;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.GiftSharePopupComponent;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class CouponCoresTest {

    /** Records the coupon events as "name:arguments". */
    public static class Events {
        /**
         * Entries are compared through toString, so both the order and the count of notifications
         * matter.
         */
        final List<String> seen = new ArrayList<>();
        /**
         * Holds the latest chest-box result, from the hall or the room, which the tests then pass
         * to ChestBoxAnimator.
         */
        ChestBoxProtocol.ChestBoxRespBase chest;

        @CoreEvent(coreClientClass = CouponTipsClient.class)
        public void showCouponTipsFiveSeconds() {
            seen.add("tips");
        }

        @CoreEvent(coreClientClass = UsableCouponClient.class)
        public void onGetUsableCoupon(UseCouponProto result) {
            // Logs the best coupon's id and the first listed coupon's id; the usable-coupon test
            // expects "51,52".
            seen.add("usable:" + result.coupon.id + "," + result.coupons.get(0).id);
        }

        @CoreEvent(coreClientClass = ICouponRedPointClient.class)
        public void onCouponRedPointChange(int state) {
            seen.add("redPoint:" + state);
        }

        @CoreEvent(coreClientClass = IPlayTogetherClient.class)
        public void onResultWithPayoneCoupons(int code) {
            seen.add("payone:" + code);
        }

        @CoreEvent(coreClientClass = ChestBoxEvent.class)
        public void onChestBoxResultInHall(ChestBoxProtocol.ChestBoxHallResp resp) {
            chest = resp;
        }

        @CoreEvent(coreClientClass = ChestBoxEvent.class)
        public void onChestBoxResultInLiveRoom(ChestBoxProtocol.ChestBoxLiveRoomResp resp) {
            chest = resp;
        }

        @CoreEvent(coreClientClass = ChestBoxEvent.class)
        public void onGetCouponResult(boolean success, long couponId) {
            seen.add("coupon:" + success + "," + couponId);
        }

        @CoreEvent(coreClientClass = ChestBoxEvent.class)
        public void onClickGetAnUseCouponButton(int from) {
            seen.add("use:" + from);
        }
    }

    private final Events events = new Events();
    /**
     * Becomes the computation scheduler in setUp, so delays such as the red bag's wait and the
     * five-second tip fire only when later() advances it.
     */
    private final TestScheduler clock = new TestScheduler();
    private FragmentActivity activity;
    /**
     * Stays null until the profile core is asked about phone binding; the tests then answer with
     * onBroadcastPhoneBindState themselves.
     */
    private String phoneBindAsked;

    @Before
    public void setUp() {
        // Every request for the computation scheduler gets this same clock.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Trampoline runs I/O work on the calling thread, so replies are processed before the next
        // assert.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        // Logs in as uid 7; that is why several request bodies start with the long 7.
        LoginUtil.login(7);
        PlayTogetherPlugin.start();
        EntChannel.sent().clear(); // what the other cores ask at the start
        // The host's own cores: its dialogs on the screen in front, and the phone-bind question.
        CoreFactory.registerCore(IDialogLinkManagerCore.class, () -> new DialogLinkManager(activity));
        // The profile core only records the url; nothing answers it until a test does.
        CoreFactory.registerCore(IProfileCore.class, url -> phoneBindAsked = url);
        CoreFactory.registerCore(IPayCore.class, new PayCore());
        ICoreManagerBase.addClient(events);
        ActivityHelper.getTopActivity(); // the plug-in is loaded before the host opens its screen
        // The dialog core's lambda reads the activity field when it is called, so dialogs attach
        // to the activity created here.
        activity = Robolectric.setupActivity(FragmentActivity.class);
    }

    @After
    public void tearDown() {
        // Restores the default schedulers so the test clock doesn't leak into other tests.
        RxJavaPlugins.reset();
        LoginUtil.logout();
    }

    private void later(long ms) {
        // Advances the clock, then drains the main looper, so work that timers post to the UI
        // thread has run before the asserts.
        clock.advanceTimeBy(ms, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper();
    }

    private static EntChannel.Sent last() {
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    private static List<EntChannel.Sent> sent(int minType) {
        List<EntChannel.Sent> found = new ArrayList<>();
        for (EntChannel.Sent s : EntChannel.sent()) {
            // Requests are matched on the min type alone.
            if (s.request.getMinType().equals(new Uint32(minType))) {
                found.add(s);
            }
        }
        return found;
    }

    private <T> T shown(Class<T> type) {
        // Returns the first fragment of the given type, or null if none is attached; tests use
        // null to mean "not shown".
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The room's red bag of order 11 (pack 12, act 13) left by boss, pushed with a 2 s delay. */
    private static byte[] pack(long boss) {
        return body(w -> {
            w.writeLong(11);
            w.writeLong(12);
            w.writeLong(13);
            // Uses the room's anchor uid so that the pack belongs to the current room.
            w.writeLong(OrderPopupUtils.getAnchorUid());
            // With boss 7, the logged-in user is the boss, which is what the closing test needs.
            w.writeLong(boss);
            w.writeInt(2000);
            w.writeString("a.png");
            w.writeString("Anchor");
        });
    }

    private GrabRedBagDialog redBag(long boss) {
        // Advancing 3000 ms is exactly enough for the dialog to appear, as the first test shows.
        EntChannel.push(7117, 4029, pack(boss));
        later(3000);
        return shown(GrabRedBagDialog.class);
    }

    private static byte[] chestBox(int chest) {
        return body(w -> {
            w.writeInt(0);
            // The chest flag: chestBox(1) lets a dialog show, while chestBox(0) makes the animator
            // return false.
            w.writeInt(chest);
            w.writeInt(0);
            w.writeString("A chest for you");
            coupon(w, 61, "chest coupon");
            map(w);
        });
    }

    /** Presses a button of the dialog on screen. */
    private static void press(int button) {
        // Idling first makes sure a dialog posted to the main looper exists; idling after the
        // click lets its work run.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushedRedBagShowsItsPackOnceItsDelayIsOver() {
        EntChannel.push(7117, 4029, pack(99));
        // At 2999 ms nothing is shown, and one more millisecond brings the dialog up, so it
        // appears at 3000 ms even though the pack carries 2000.
        later(2999);
        assertNull(shown(GrabRedBagDialog.class));

        later(1);
        GrabRedBagDialog dialog = shown(GrabRedBagDialog.class);
        TextView nick = dialog.getView().findViewById(R.id.dialog_grab_redbag_anchornick);
        assertEquals("Anchor", nick.getText().toString());
    }

    @Test
    public void grabbingSendsThePacksFieldsAndItsReplyGivesTheCouponToTake() {
        GrabRedBagDialog dialog = redBag(99);
        dialog.getView().findViewById(R.id.dialog_grab_redbag_grabbtn).performClick();
        // The grab request carries the order, pack and act ids from the pack (11, 12, 13) plus an
        // empty map.
        assertEquals(new Uint32(5055), last().request.getMinType());
        assertArrayEquals(body(w -> {
            w.writeLong(11);
            w.writeLong(12);
            w.writeLong(13);
            map(w);
        }), last().body);

        // Because the bind state is not yet answered, the grab reply brings up a bind prompt; its
        // positive button asks the profile core again.
        grabbed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(UrlSettings.phoneBindStateUrl, phoneBindAsked);
        // State 0 is what lets the coupon's operate view appear here; the next test, where it is
        // given before grabbing, shows no prompt at all.
        ICoreManagerBase.notifyClients(IProfileClient.class, "onBroadcastPhoneBindState", 0);
        ViewGroup operate = dialog.getView().findViewById(R.id.dialog_coupon_operateview);
        assertEquals(View.VISIBLE, operate.getVisibility());
        // Child 1 shows the coupon's name, "first order", from grabbed(); child 2 is the button
        // that uses it.
        assertTrue(((TextView) operate.getChildAt(1)).getText().toString().startsWith("first order"));

        operate.getChildAt(2).performClick();
        assertEquals(new Uint32(5057), last().request.getMinType());
        // Use reply: result 0 and coupon 31; after it, the red bag closes and the order popup
        // opens.
        EntChannel.reply(last().request, 7117, 5058, body(w -> {
            w.writeInt(0);
            w.writeInt(31);
            map(w);
        }));
        ShadowLooper.idleMainLooper();
        assertNull(shown(GrabRedBagDialog.class));
        assertNotNull(shown(CreateOrderPopupComponent.class)); // then the order
        assertEquals(new Uint32(1009), last().request.getMinType()); // the order popup asks the anchor's categories
    }

    /** The server gives the grabbed pack 12's first-order coupon 31. */
    private static void grabbed() {
        EntChannel.reply(last().request, 7117, 5056, body(w -> {
            w.writeInt(0);
            w.writeLong(12);
            coupon(w, 31, "first order");
            map(w);
        }));
    }

    @Test
    public void aUserWhosePhoneIsBoundSeesTheGrabbedCouponAtOnce() {
        GrabRedBagDialog dialog = redBag(99);
        // Showing the red bag already asks about phone binding, before any grab.
        assertEquals(UrlSettings.phoneBindStateUrl, phoneBindAsked);
        ICoreManagerBase.notifyClients(IProfileClient.class, "onBroadcastPhoneBindState", 0);
        dialog.getView().findViewById(R.id.dialog_grab_redbag_grabbtn).performClick();
        grabbed();
        ShadowLooper.idleMainLooper();
        assertNull("no bind prompt", ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.dialog_coupon_operateview).getVisibility());
    }

    @Test
    public void bossClosingTheRedBagGetsTheGiftPackToShare() {
        // Boss 7 is the logged-in user, so closing the bag sends the gift-pack request with order
        // 11 and the anchor uid.
        redBag(7).getView().findViewById(R.id.dialog_coupon_redbag_close).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new Uint32(5601), last().request.getMinType());
        assertArrayEquals(body(w -> {
            w.writeLong(11);
            w.writeLong(OrderPopupUtils.getAnchorUid());
            map(w);
        }), last().body);

        // Reply fields in order: result, an int, title, text, share prefix, act 21, packsInfo 22,
        // shareType 1, a boolean and a map. These feed the copied link below as actId=21,
        // packsInfoId=22 and shareType=1, with orderId=11 taken from the pack.
        EntChannel.reply(last().request, 7117, 5602, body(w -> {
            w.writeInt(0);
            w.writeInt(1);
            w.writeString("title");
            w.writeString("text");
            w.writeString("Come and play: ");
            w.writeLong(21);
            w.writeLong(22);
            w.writeInt(1);
            w.writeBoolean(false);
            map(w);
        }));
        ShadowLooper.idleMainLooper();
        shown(GiftSharePopupComponent.class).getView().findViewById(R.id.iv_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Come and play: " + WebUrls.ticketReceiveUrl() + "?actId=21&packsInfoId=22&shareType=1&orderId=11",
                clipboard.getText().toString());
    }

    @Test
    public void newUserCouponIsOfferedAfterLogin() {
        // Login first asks about phone binding and holds back the new-user coupon request until an
        // answer comes.
        ICoreManagerBase.notifyClients(IAuthClient.class, "onLoginSucceed", 7L);
        assertEquals(UrlSettings.phoneBindStateUrl, phoneBindAsked);
        assertTrue(sent(5001).isEmpty());
        // Answering 1 here, unlike 0 in the red-bag tests, releases exactly one new-user coupon
        // request for uid 7.
        ICoreManagerBase.notifyClients(IProfileClient.class, "onBroadcastPhoneBindState", 1);
        List<EntChannel.Sent> asked = sent(5001);
        assertEquals(1, asked.size());
        assertArrayEquals(body(w -> {
            w.writeLong(7);
            map(w);
        }), asked.get(0).body);

        EntChannel.reply(asked.get(0).request, 7117, 5002, body(w -> {
            w.writeInt(0);
            coupon(w, 41, "new user");
            map(w);
        }));
        // The coupon bag appears 3000 ms after the reply and not a millisecond earlier.
        later(2999);
        assertNull(shown(CouponBagDialog.class));
        later(1);
        TextView text = (TextView) shown(CouponBagDialog.class).getView();
        assertTrue(text.getText().toString().startsWith("new user"));
    }

    @Test
    public void loginHandlingWithinThreeSecondsOfTheLastIsDropped() {
        // The host's call sends the new-user request at once, without asking about phone binding.
        ICoreManagerBase.notifyClients(IPlayTogetherClient.class, "onUnBindPhoneWhenLogin");
        // A login handled within three seconds of the previous handling is dropped: no bind
        // question and no second request.
        ICoreManagerBase.notifyClients(IAuthClient.class, "onLoginSucceed", 7L);
        assertNull(phoneBindAsked);
        assertEquals(1, sent(5001).size());

        EntChannel.reply(sent(5001).get(0).request, 7117, 5002, body(w -> {
            // A non-zero result is passed on to the host as the payone code, here 2.
            w.writeInt(2);
            coupon(w, 0, "");
            map(w);
        }));
        assertEquals("[payone:2]", events.seen.toString());
    }

    @Test
    public void hostAskingForTheNewUserCouponWhileLoggedOutGetsCodeOne() {
        LoginUtil.logout();
        // Logged out, the host's call is answered with code 1 and no request is sent.
        ICoreManagerBase.notifyClients(IPlayTogetherClient.class, "onUnBindPhoneWhenLogin");
        assertEquals("[payone:1]", events.seen.toString());
        assertTrue(EntChannel.sent().isEmpty());
    }

    @Test
    public void couponTipAsksFiveSecondsLaterAndShowsWhenThereAreCoupons() {
        ICoreManagerBase.getCore(QueryCouponCore.class).scheduleCouponTips();
        // The query goes out only once 5000 ms have passed; its body is uid 7 followed by three
        // ints.
        later(4999);
        assertTrue(EntChannel.sent().isEmpty());
        later(1);
        assertEquals(new Uint32(5005), last().request.getMinType());
        assertArrayEquals(body(w -> {
            w.writeLong(7);
            w.writeInt(1);
            w.writeInt(10);
            w.writeInt(1);
            map(w);
        }), last().body);

        EntChannel.reply(last().request, 7117, 5006, coupons(2));
        assertEquals("[tips]", events.seen.toString());
    }

    private static byte[] coupons(int total) {
        return body(w -> {
            w.writeInt(0);
            // The total is what decides the tip: 0 shows none, and any positive count shows one.
            w.writeInt(total);
            w.writeInt(0);
            map(w);
        });
    }

    @Test
    public void couponTipShowsOnceADayAndNotForNoCoupons() {
        QueryCouponCore core = ICoreManagerBase.getCore(QueryCouponCore.class);
        core.scheduleCouponTips();
        later(5000);
        IEntProtocol query = last().request;
        // The empty reply shows nothing, the first reply with coupons shows the tip, and the
        // repeat is ignored because the tip shows once a day.
        EntChannel.reply(query, 7117, 5006, coupons(0));
        EntChannel.reply(query, 7117, 5006, coupons(3));
        EntChannel.reply(query, 7117, 5006, coupons(3));
        assertEquals("[tips]", events.seen.toString());

        // Once the tip has shown, scheduling again sends no new query, so the sent list keeps its
        // single entry.
        core.scheduleCouponTips();
        later(5000);
        assertEquals(1, EntChannel.sent().size());
    }

    @Test
    public void usableCouponsAreAskedForACategoryAndTotalPrice() {
        // Category 3 and total price 3000 are sent as two longs.
        ICoreManagerBase.getCore(UseCouponCore.class).useCoupon(3, 3000);
        assertEquals(new Uint32(5051), last().request.getMinType());
        assertArrayEquals(body(w -> {
            w.writeLong(3);
            w.writeLong(3000);
            map(w);
        }), last().body);

        EntChannel.reply(last().request, 7117, 5052, body(w -> {
            w.writeInt(0);
            coupon(w, 51, "best");
            // After the best coupon (51) comes a list with one coupon (52), then one more int and
            // the map.
            w.writeInt(1);
            coupon(w, 52, "usable");
            w.writeInt(0);
            map(w);
        }));
        assertEquals("[usable:51,52]", events.seen.toString());
    }

    @Test
    public void redPointIsFetchedAtLoginKeptAndClearedAtLogout() {
        ICoreManagerBase.notifyClients(IAuthClient.class, "onLoginSucceed", 7L);
        List<EntChannel.Sent> fetch = sent(5007);
        assertEquals(1, fetch.size());
        assertArrayEquals(body(w -> {
            w.writeLong(7);
            map(w);
        }), fetch.get(0).body);

        EntChannel.reply(fetch.get(0).request, 7117, 5008, body(w -> {
            // Red-point state 1 from the server.
            w.writeInt(1);
            map(w);
        }));
        // Asking again replays the kept state without a new request, so the sent list still holds
        // one fetch; logout then clears the state to -1.
        ICoreManagerBase.getCore(ICouponRedPointCore.class).requestCouponRedPoint();
        ICoreManagerBase.notifyClients(IAuthClient.class, "onLogout");
        assertEquals("[redPoint:1, redPoint:1, redPoint:-1]", events.seen.toString());
        assertEquals(1, sent(5007).size());
    }

    @Test
    public void hallChestBoxShowsAndItsCouponIsTaken() {
        ICoreManagerBase.getCore(ChestBoxCore.class).queryChestBoxInHall();
        assertEquals(new Uint32(5101), last().request.getMinType());
        EntChannel.reply(last().request, 7117, 5102, chestBox(1));
        // With chest flag 1, the hall animator reports that it showed the box.
        assertTrue(new ChestBoxAnimator().onChestBoxResultWithDismiss(events.chest, 1, null));

        // The positive button first reports "use" with the entry point 1, then sends the take
        // request.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new Uint32(5105), last().request.getMinType());
        // Take reply: result 0 and coupon 61, giving a success event and the success toast.
        EntChannel.reply(last().request, 7117, 5106, body(w -> {
            w.writeInt(0);
            w.writeInt(61);
            map(w);
        }));
        assertEquals("[use:1, coupon:true,61]", events.seen.toString());
        assertEquals(activity.getString(R.string.get_coupon_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomChestBoxLeadsToTheOrderAndAFailedTakeIsReported() {
        ICoreManagerBase.getCore(ChestBoxCore.class).queryChestBoxInLiveRoom();
        assertEquals(new Uint32(5103), last().request.getMinType());
        EntChannel.reply(last().request, 7117, 5104, chestBox(1));
        // The room entry passes 2, which comes back in the "use:2" event.
        assertTrue(new ChestBoxAnimator().onChestBoxResult(events.chest, 2));

        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(new Uint32(5107), last().request.getMinType());
        // A failed request still reports coupon 61, the chest's coupon, with false and the fail
        // toast.
        EntChannel.fail(last().request, "timeout");
        assertEquals("[use:2, coupon:false,61]", events.seen.toString());
        assertEquals(activity.getString(R.string.get_coupon_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noChestBoxIsAskedForWhenLoggedOutAndNoneShowsWithoutAChest() {
        LoginUtil.logout();
        ICoreManagerBase.getCore(ChestBoxCore.class).queryChestBoxInHall();
        ICoreManagerBase.getCore(ChestBoxCore.class).queryChestBoxInLiveRoom();
        // Both queries are skipped while logged out.
        assertTrue(EntChannel.sent().isEmpty());

        // A pushed chest still reaches the Events client, but flag 0 makes the animator show
        // nothing.
        EntChannel.push(7117, 5102, chestBox(0));
        assertFalse(new ChestBoxAnimator().onChestBoxResultWithDismiss(events.chest, 1, null));
    }

    @Test
    public void thirdCloseOfTheChestBoxHidesIt() {
        ChestBoxClosePref pref = ChestBoxClosePref.getInstance();
        // Before each of the three closes the box may show; each negative press counts as one
        // close, and after the third it is hidden.
        for (int close = 1; close <= 3; close++) {
            assertTrue(pref.shouldShowChestBox());
            EntChannel.push(7117, 5104, chestBox(1));
            new ChestBoxAnimator().onChestBoxResult(events.chest, 2);
            press(DialogInterface.BUTTON_NEGATIVE);
        }
        assertFalse(pref.shouldShowChestBox());
    }
}
