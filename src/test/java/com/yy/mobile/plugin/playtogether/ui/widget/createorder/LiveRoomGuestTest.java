/*
 * Drives the play-together container as a guest in a live room under Robolectric, with the server
 * replaced by EntChannel. Requests the room sends are recorded in EntChannel.sent(), server
 * broadcasts are injected with push, and answers to a recorded request go through reply. setUp
 * keeps a fixed order: it swaps the Rx computation scheduler for the test clock, resets the cores,
 * logs in as BOSS, registers the host cores and clears the chest-box state, and only then commits
 * the container, whose creation already sends the service-state request. Helpers find requests by
 * minType and fragments by class. They idle the main looper so that posted work has run before
 * each assertion.
 */
package com.yy.mobile.plugin.playtogether.ui.widget.createorder;

import static com.yy.mobile.plugin.playtogether.core.Wire.body;
import static com.yy.mobile.plugin.playtogether.core.Wire.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.PayCore;
import com.garvato.core.lianmai.LianMaiAuthExInfo;
import com.garvato.core.lianmai.LianMaiCore;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateClient;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.sensitivewords.SensitiveWordsCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.liveapi.payone.LiveRoomFeatureCore;
import com.yy.mobile.liveapi.payone.LiveRoomFeatures;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.GuestOrderProtocols;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.core.Wire;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxClosePref;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionProtocols;
import com.yy.mobile.plugin.playtogether.ui.dialog.OrderCommentDialog;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.CreateOrderPopupComponent;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion.PayoneInteractPopup;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion.TruthQuestionComponent;
import com.yy.mobile.yyprotocol.core.MarshallHelper;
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

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The guest's side of a live room, in a host activity that holds the play-together container. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomGuestTest {
    /**
     * The logged-in user's uid, also written as the uid of service broadcasts so the room treats
     * the guest as the boss of order 41.
     */
    private static final long BOSS = 200;
    /**
     * Reported as the top mic by the stub channel-link core and written as the anchor in every
     * service broadcast, so both agree on who serves.
     */
    private static final long ANCHOR = 9;

    /**
     * Timers scheduled on it fire only when a test calls advanceTimeBy or triggerActions, never on
     * their own.
     */
    private final TestScheduler clock = new TestScheduler();
    private FragmentActivity activity;
    private CreateOrderComponentContainer container;

    @Before
    public void setUp() throws Exception {
        // the room's timers (the coupon tip, the countdowns) run on this test's clock, not past its end
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        // Clears the record of sent requests, so last() and sent(...) see only what this test's
        // room sends.
        EntChannel.sent().clear();
        LoginUtil.login(BOSS);
        PlayTogetherPlugin.start();
        // the host's own cores
        CoreFactory.registerCore(LiveRoomFeatureCore.class, new LiveRoomFeatures());
        CoreFactory.registerCore(ILianMaiCore.class, new LianMaiCore());
        CoreFactory.registerCore(ISensitiveWordsCore.class, new SensitiveWordsCore());
        CoreFactory.registerCore(IPayCore.class, new PayCore());
        // Stub core: the room always sees itself in the channel with ANCHOR on the top mic.
        CoreFactory.registerCore(IChannelLinkCore.class, new IChannelLinkCore() {
            public ChannelState getChannelState() {
                return ChannelState.In_Channel;
            }

            public long getCurrentTopMicId() {
                return ANCHOR;
            }
        });
        // the chest box's close count lives in a singleton that outlives a test
        Method reset = ChestBoxClosePref.class.getDeclaredMethod("resetState");
        reset.setAccessible(true);
        reset.invoke(ChestBoxClosePref.getInstance());
        ActivityHelper.getTopActivity();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // the host's room template places the container (fromType 1: a guest in a live room)
        container = new CreateOrderComponentContainer();
        Bundle args = new Bundle();
        args.putInt("fromType", 1);
        container.setArguments(args);
        // commitNow attaches the container synchronously; the idle that follows runs the work its
        // fragments posted, such as the first service-state request.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, container).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // Also drops the error handler set by the chat-line test, so it cannot collect errors from
        // a later test.
        RxJavaPlugins.reset();
    }

    /**
     * Throws IndexOutOfBoundsException when nothing has been sent.
     */
    private static EntChannel.Sent last() {
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    /** The latest request of that kind (the room's other cores ask the server too). */
    private static EntChannel.Sent sent(int minType) {
        // Scans from newest to oldest and compares minType as Uint32, so after two 4021 submits
        // sent(4021) returns the second.
        for (int i = EntChannel.sent().size() - 1; i >= 0; i--) {
            if (EntChannel.sent().get(i).request.getMinType().equals(new Uint32(minType))) {
                return EntChannel.sent().get(i);
            }
        }
        throw new AssertionError("nothing sent of " + minType);
    }

    /**
     * Matches the exact class, not subclasses, and looks only among the container's own child
     * fragments.
     */
    private <T extends Fragment> T child(Class<T> type) {
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (type == f.getClass()) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Idles first so pending transactions are committed, then searches the activity's manager with
     * isInstance, where dialogs and popups are added.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        ShadowLooper.idleMainLooper();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The server answers the button's service-state question. */
    private static void serviceState(int result, String state, long boss) {
        // Insertion order is kept, so the map is marshalled as state, boss, orderId; orderId is
        // always 41.
        Map<String, String> info = new LinkedHashMap<>();
        info.put("state", state);
        info.put("boss", String.valueOf(boss));
        info.put("orderId", "41");
        EntChannel.push(7114, 4006, body(w -> {
            w.writeUint32(new Uint32(result));
            MarshallHelper.marshallStringMap(w, info);
        }));
        ShadowLooper.idleMainLooper();
    }

    /** The channel's service broadcast: order 41 of category 3, 100 s of 600 left. */
    private static void service(long uid, int state) {
        // Field order: uid, anchor, order id, then state, category, remaining and total as uint32.
        // Unlike serviceState, it does not idle the looper itself.
        EntChannel.push(7114, 4028, body(w -> {
            w.writeLong(uid);
            w.writeLong(ANCHOR);
            w.writeLong(41);
            for (int value : new int[]{state, 3, 100, 600}) {
                w.writeUint32(new Uint32(value));
            }
            w.writeString("boss");
            w.writeString("");
            map(w);
        }));
    }

    private static void actionDone() {
        // Answers the latest order-action request (4021) with a 4022 reply; sent throws
        // AssertionError if no 4021 was sent.
        EntChannel.reply(sent(4021).request, 7114, 4022, body(w -> {
            w.writeInt(0);
            w.writeString("");
            w.writeInt(1);
            w.writeLong(11);
            w.writeLong(12);
            map(w);
        }));
        ShadowLooper.idleMainLooper();
    }

    private View button() {
        return child(PayOneView.class).getView().findViewById(R.id.iv_pay_one);
    }

    private void tap(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theOrderButtonFollowsTheServiceState() {
        PayOneView payOne = child(PayOneView.class);
        // The last request after setUp is the 4005 question that the 4006 push in serviceState
        // answers.
        assertEquals(new Uint32(4005), last().request.getMinType());
        serviceState(0, "0", 0);
        assertTrue("no service: no button", payOne.isHidden());

        // Result 1 with state "1" shows the button at full alpha.
        serviceState(1, "1", 0);
        assertFalse(payOne.isHidden());
        assertEquals(1f, button().getAlpha(), 0);

        // While the guest waits 30 for the anchor to accept, the button dims to about 0.2, and a
        // tap only toasts the waiting tip.
        ICoreManagerBase.notifyClients(LiveGuestPlayTogetherStateClient.class, "notifyUserWaitAnchorAcceptOrder", 30);
        assertEquals(0.2f, button().getAlpha(), 0.01);
        tap(button());
        assertEquals(activity.getString(R.string.play_together_wait_anchor_tips), ShadowToast.getTextOfLatestToast());

        // A service for uid 300, not BOSS, marks the anchor busy with someone else, so a tap
        // toasts that the anchor is serving.
        service(300, 1);
        ShadowLooper.idleMainLooper();
        tap(button());
        assertEquals(activity.getString(R.string.play_together_anchoer_serving), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRoomsChestBoxComesBeforeTheOrder() {
        serviceState(1, "1", 0);
        tap(button());
        // The first tap asks for the room's chest box (5103) instead of opening the order popup at
        // once.
        assertEquals(new Uint32(5103), last().request.getMinType());
        EntChannel.reply(last().request, 7117, 5104, body(w -> {
            w.writeUint32(new Uint32(0));
            w.writeInt(1);
            w.writeInt(1);
            w.writeString("送你一张券");
            Wire.coupon(w, 61, "五折券");
            map(w);
        }));
        ShadowLooper.idleMainLooper();
        // Accepting the coupon dialog sends 5107; sent throws if it was not sent, so the assertion
        // below holds whenever sent returns.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(new Uint32(5107), sent(5107).request.getMinType());
        assertNotNull(shown(CreateOrderPopupComponent.class));
    }

    @Test
    public void theBossCardCountsDownAndTheBossEndsTheServiceEarly() {
        // 100 of 600 s left means 500 s have passed, more than half, so the finish icon shows.
        service(BOSS, 1);
        GuestBossView card = child(GuestBossView.class);
        assertEquals(View.VISIBLE, card.getView().getVisibility());
        assertEquals("boss", ((TextView) card.getView().findViewById(R.id.tv_service_message_anchor_name)).getText().toString());
        View finish = card.getView().findViewById(R.id.iv_finish);
        assertEquals("past half the time the boss may finish", View.VISIBLE, finish.getVisibility());
        finish.performClick();
        // Confirming sends an order action of type 4 for order 41.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        OrderSubmitInfo action = ((GuestOrderProtocols.OrderSubmitReq) sent(4021).request).submitInfo;
        assertEquals(4, action.type);
        assertEquals(41, action.orderUid);
        actionDone();
        // Advances the looper clock by a second so the card's delayed hiding and the comment
        // dialog both run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, card.getView().getVisibility());
        OrderCommentDialog comment = shown(OrderCommentDialog.class);
        assertEquals(comment, OrderCommentDialog.getShowingDialog());
        comment.dismiss(); // the showing dialog is process-wide
        ShadowLooper.idleMainLooper();
    }

    /** The room takes the card's view down within 5 s of the boss's chat line; its hiding then finds no view. */
    @Test
    public void theBossesChatLineOutlivesTheCardsView() {
        List<Throwable> crashes = new ArrayList<>(); // what would end the app on a phone
        // RxJavaPlugins routes errors no subscriber takes to this list instead of throwing them.
        RxJavaPlugins.setErrorHandler(crashes::add);
        service(BOSS, 1);
        ICoreManagerBase.notifyClients(LiveGuestPlayTogetherStateClient.class, "onMessageAdd", "来一局", BOSS);
        ShadowLooper.idleMainLooper();
        View line = child(GuestBossView.class).getView().findViewById(R.id.tv_message);
        assertEquals(View.VISIBLE, line.getVisibility());
        // Detaching destroys the container's views while the card's 5 s hide timer is still
        // pending on clock.
        activity.getSupportFragmentManager().beginTransaction().detach(container).commitNow();
        // The hide timer fires only now, after its view is gone; any error it raises lands in
        // crashes.
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /** The anchor takes no orders now, but the boss's service with it goes on: the entry shows for the interaction. */
    @Test
    public void theInteractEntryShowsWhileTheAnchorTakesNoOrders() {
        // State "0" keeps the button hidden before the boss's service arrives.
        serviceState(0, "0", 0);
        PayOneView payOne = child(PayOneView.class);
        assertTrue(payOne.isHidden());
        service(BOSS, 1);
        ShadowLooper.idleMainLooper();
        // Type 2 for order 41 is the same start action the tip sends, here sent straight through
        // the core.
        OrderSubmitInfo start = new OrderSubmitInfo();
        start.type = 2;
        start.orderUid = 41;
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).sendOrderAction(start);
        actionDone();
        // Once the 6010 answer arrives, the entry shows again although the anchor takes no orders.
        EntChannel.reply(sent(6009).request, 7114, 6010, body(w -> {
            w.writeInt(1);
            w.writeInt(1);
            w.writeInt(0);
        }));
        ShadowLooper.idleMainLooper();
        assertFalse(payOne.isHidden());
    }

    /** The tip above the order button, if one shows. */
    private static TextView tip() {
        // Searches every window's views, not just the activity's, and skips windows that are not
        // shown; null means no tip.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            TextView tip = window.findViewById(R.id.tv_play_together_tips);
            if (tip != null && window.isShown()) {
                return tip;
            }
        }
        return null;
    }

    @Test
    public void theBossTakesUpTheAnchorsStartThenAsksATruthQuestion() {
        serviceState(1, "1", 0);
        service(BOSS, 0); // the anchor starts order 41: the boss has 100 s to take it up
        // The 100 comes from the remaining time in the service broadcast.
        assertEquals("您的陪我订单即将开始，100s后自动取消并半数退款", tip().getText().toString());
        ShadowLooper.idleMainLooper(); // the boss card's animation moves the clock on: the notice counts down
        // After the clock moves, the number must still be 1 to 99, so the notice counts down but
        // has not run out.
        assertTrue(tip().getText().toString().matches("您的陪我订单即将开始，[1-9]\\d?s后自动取消并半数退款"));
        // Tapping the tip takes up the order, sending a type-2 action for order 41.
        tap(tip());
        OrderSubmitInfo start = ((GuestOrderProtocols.OrderSubmitReq) sent(4021).request).submitInfo;
        assertEquals(2, start.type);
        assertEquals(41, start.orderUid);
        actionDone();
        // After the action is acknowledged the tip is gone.
        assertEquals(null, tip());
        service(BOSS, 1);
        ShadowLooper.idleMainLooper();
        LianMaiAuthExInfo authorized = new LianMaiAuthExInfo();
        authorized.authorized = true;
        ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", true, authorized); // the host's lian-mai is on
        EntChannel.reply(sent(6009).request, 7114, 6010, body(w -> {
            w.writeInt(1);
            w.writeInt(1);
            w.writeInt(0);
        }));

        // The button now opens the interact popup, and with lian-mai on and authorized, its
        // lian-mai entry shows.
        tap(button());
        PayoneInteractPopup popup = shown(PayoneInteractPopup.class);
        assertEquals(View.VISIBLE, popup.getView().findViewById(R.id.payone_interact_lianmai).getVisibility());
        // The popup asks for the remaining truth questions with the order id, 41, as questionId.
        TruthQuestionProtocols.QuestionIdReq remain = (TruthQuestionProtocols.QuestionIdReq) sent(6007).request;
        assertEquals(41, remain.questionId);
        // The second int of the 6008 reply, 3, is what the count shows.
        EntChannel.reply(remain, 7114, 6008, body(w -> {
            w.writeInt(0);
            w.writeInt(3);
            map(w);
        }));
        TextView count = popup.getView().findViewById(R.id.payone_interact_truthcount);
        assertEquals("3", count.getText().toString());

        tap(popup.getView().findViewById(R.id.payone_interact_truth));
        TruthQuestionComponent ask = shown(TruthQuestionComponent.class);
        assertNotNull(ask);
        View send = ask.getView().findViewById(R.id.tv_send_question);
        // Opening the input before typing; the send button checks the text each time it is tapped.
        ask.getView().findViewById(R.id.tv_truth_question_input).performClick();
        ShadowLooper.idleMainLooper();
        EditText text = ask.getView().findViewById(R.id.et_truth_content);
        // Empty text is refused with a toast and no 6003 request.
        tap(send);
        assertEquals(activity.getString(R.string.payone_not_input_truth), ShadowToast.getTextOfLatestToast());
        // Text that the SensitiveWordsCore registered in setUp rejects is refused with its own
        // toast.
        text.setText("你玩代练吗");
        tap(send);
        assertEquals(activity.getString(R.string.payone_truth_contain_sensitiveword), ShadowToast.getTextOfLatestToast());
        text.setText("你喜欢谁");
        tap(send);
        // Only accepted text is sent, as a 6003 request carrying order 41 and the typed content.
        TruthQuestionProtocols.QuestionSubmitReq asked = (TruthQuestionProtocols.QuestionSubmitReq) sent(6003).request;
        assertEquals(41, asked.questionId);
        assertEquals("你喜欢谁", asked.content);
    }
}
