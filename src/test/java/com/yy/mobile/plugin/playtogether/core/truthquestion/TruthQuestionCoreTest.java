/*
 * Exercises the truth-question flow between anchor and boss on top of the order core, logged in as
 * the boss and fed through channel pushes and replies. A pushed question opens a popup fragment;
 * its answer is sent, and the reply closes it. Feedback pushes give the boss either a toast or an
 * ask-again dialog, and confirming the dialog requests a question list for the accepted order's
 * category. The last test checks how an accepted order, the replies that follow and the lian-mai
 * switch drive the interact button, recorded by a registered listener.
 */
package com.yy.mobile.plugin.playtogether.core.truthquestion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.lianmai.LianMaiAuthExInfo;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderSubmitInfo;
import com.yy.mobile.plugin.playtogether.ui.popupwindow.TruthQuestion.TruthQuestionComponent;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.yyprotocol.core.PacketReader;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TruthQuestionCoreTest {
    /**
     * The logged-in uid; it is also the first field of the accepted-order push, so the order is
     * the user's own.
     */
    private static final long BOSS = 200;

    public static class Events {
        /**
         * Each visibility change, in arrival order.
         */
        final List<Boolean> visible = new ArrayList<>();

        @CoreEvent(coreClientClass = PayoneInteractClient.class)
        public void onPayoneInteractBtnVisibilityChanged(boolean show) {
            visible.add(show);
        }
    }

    private final Events events = new Events();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        LoginUtil.login(BOSS);
        PlayTogetherPlugin.start();
        ICoreManagerBase.addClient(events);
        ActivityHelper.getTopActivity();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static EntChannel.Sent last() {
        return EntChannel.sent().get(EntChannel.sent().size() - 1);
    }

    private static PacketWriter strings(String... texts) {
        PacketWriter w = new PacketWriter();
        for (String text : texts) {
            w.writeString(text);
        }
        return w;
    }

    private static byte[] ints(int... values) {
        PacketWriter w = new PacketWriter();
        for (int value : values) {
            w.writeInt(value);
        }
        // Every reply built here ends with an extra int 0 after the given values.
        w.writeInt(0);
        return w.toBytes();
    }

    /** The channel's service state: the boss's order 41 of category 3, accepted. */
    private static void acceptedOrder() {
        PacketWriter w = new PacketWriter();
        w.writeLong(BOSS);
        w.writeLong(7);
        w.writeLong(41);
        // Four uint32 fields follow the three longs; the second, 3, is the category that later
        // requests carry.
        for (int value : new int[]{1, 3, 60, 120}) {
            w.writeUint32(new Uint32(value));
        }
        w.writeString("boss");
        w.writeString("");
        w.writeInt(0);
        EntChannel.push(7114, 4028, w.toBytes());
    }

    /** On the boss's order 41 the anchor asks for another question: the ask-again dialog. */
    private static AlertDialog askAgain() {
        acceptedOrder();
        PacketWriter again = strings("tk");
        // After an accepted order, a first int of 0 gives the dialog; theBossGetsTheFeedback sends
        // 1 instead and gets a toast.
        again.writeInt(0);
        again.writeInt(0);
        EntChannel.push(7114, 6012, again.toBytes());
        // Robolectric's most recent dialog, or null if the push showed none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private TruthQuestionComponent popup() {
        // Idling first commits pending fragment transactions, so the popup is in the manager's
        // list.
        ShadowLooper.idleMainLooper();
        // Expects the popup to be the activity's first fragment.
        return (TruthQuestionComponent) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void aPushedQuestionReachesTheAnchorAndTheAnswerIsSent() {
        PacketWriter tip = strings("t1", "你喜欢谁");
        tip.writeInt(0);
        EntChannel.push(7114, 6011, tip.toBytes());
        TruthQuestionComponent popup = popup();
        // The question page is the popup's first child fragment, and its root view is the text
        // view itself.
        TextView question = (TextView) popup.getChildFragmentManager().getFragments().get(0).getView();
        assertEquals("你喜欢谁", question.getText().toString());

        popup.getView().findViewById(R.id.tv_answer).performClick();
        // The answer request body is the question token followed by int 1.
        PacketReader vote = new PacketReader(last().body);
        assertEquals("t1", vote.readString());
        assertEquals(1, vote.readInt());
        // A 6006 reply with result 10 and the trailing 0 closes the popup once the looper idles.
        EntChannel.reply(last().request, 7114, 6006, ints(10));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void theBossGetsTheFeedback() {
        PacketWriter received = strings("tk");
        received.writeInt(1);
        received.writeInt(0);
        EntChannel.push(7114, 6012, received.toBytes());
        // A feedback push whose first int is 1 shows this toast.
        assertEquals("主播已收到你的真心话", ShadowToast.getTextOfLatestToast());

        AlertDialog resend = askAgain();
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        popup();
        PacketReader list = new PacketReader(last().body);
        // Confirming the ask-again sends min type 6001, and its first int is 3, the category of
        // order 41.
        assertEquals(new Uint32(6001), last().request.getMinType());
        assertEquals(3, list.readInt());
    }

    /** The boss confirms the anchor's ask-again after the room closed behind it: no question popup, no crash. */
    @Test
    public void anAskAgainConfirmedWithNoScreenInFrontOpensNothing() {
        // A second activity, the room, is destroyed after the dialog appears, so no screen is left
        // behind the dialog.
        ActivityController<FragmentActivity> room = Robolectric.buildActivity(FragmentActivity.class).setup();
        AlertDialog resend = askAgain();
        room.pause().stop().destroy();
        // Counted before the click; an unchanged count proves that no question list was requested.
        int sent = EntChannel.sent().size();
        resend.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(sent, EntChannel.sent().size());
    }

    @Test
    public void anAcceptedOrderDecidesTheInteractButton() {
        acceptedOrder();
        OrderSubmitInfo action = new OrderSubmitInfo();
        // Type 2 on order 41 is the action sent here; the 4022 reply below answers it.
        action.type = 2;
        action.orderUid = 41;
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).sendOrderAction(action);
        PacketWriter ok = new PacketWriter();
        // Reply body: result 0, an empty message, then 1, two longs and a final 0.
        ok.writeInt(0);
        ok.writeString("");
        ok.writeInt(1);
        ok.writeLong(11);
        ok.writeLong(12);
        ok.writeInt(0);
        EntChannel.reply(last().request, 7114, 4022, ok.toBytes());
        // The successful reply is followed by a 6009 request carrying category 3 from the accepted
        // order.
        assertEquals(new Uint32(6009), last().request.getMinType());
        assertEquals(3, new PacketReader(last().body).readInt());

        // Two 6010 replies whose second ints differ, first 1 and then 0.
        EntChannel.reply(last().request, 7114, 6010, ints(1, 1));
        EntChannel.reply(last().request, 7114, 6010, ints(1, 0));
        LianMaiAuthExInfo authorized = new LianMaiAuthExInfo();
        authorized.authorized = true;
        ICoreManagerBase.notifyClients(IBasicFunctionClient.class, "onLianMaiSwitchChanged", true, authorized);
        // Four changes, in this order, across these replies and the authorized lian-mai switch.
        assertEquals(Arrays.asList(false, true, false, true), events.visible);
    }
}
