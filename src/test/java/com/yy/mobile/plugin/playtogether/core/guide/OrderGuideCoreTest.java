/*
 * Checks when the order guides appear, using an activity built by Robolectric and a navigation API
 * that records where it is sent. A boss-header click shows a guide with the boss's nickname, and
 * its pay-one button navigates and finishes the activity. A swipe guide appears after vertical
 * swipes, is limited per day and over consecutive days through stored preferences, and stops once
 * an order succeeds. Tests drive the plugin only through client notifications and channel replies,
 * then look for views in the activity's window.
 */
package com.yy.mobile.plugin.playtogether.core.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.playtogether.IPlayTogetherClient;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.PlayTogetherPlugin;
import com.yy.mobile.plugin.playtogether.R;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.proto.OrderReqProto;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.util.pref.PreferenceManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.RecordingNavigation;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.yyprotocol.core.Uint32;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderGuideCoreTest {
    /**
     * Records each navigation the plugin asks for, so a test can assert the destination text.
     */
    private final RecordingNavigation navigation = new RecordingNavigation();
    private FragmentActivity activity;

    @Before
    public void setUp() {
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        EntChannel.sent().clear();
        // The user logs in as uid 200 before the plugin starts.
        LoginUtil.login(200);
        PlayTogetherPlugin.start();
        CoreApiManager.getInstance().registerApi(NavigationUtilApi.class, navigation);
        ActivityHelper.getTopActivity();
        // Guides are looked up in this activity's window, so the activity must exist before any
        // guide is triggered.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View guide(int id) {
        // Returns null when the guide is not on screen, which the tests read as not shown.
        return activity.getWindow().getDecorView().findViewById(id);
    }

    /** Four swipes up, then the start of a fifth: whether the swipe guide shows; it is closed again. */
    private boolean swipeGuideShows() {
        for (int i = 0; i < 4; i++) {
            ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeVerticalWithDirection", 1);
        }
        ICoreManagerBase.notifyClients(ITouchComponentClient.class, "onSwipeStart", 1);
        // The close view is read before the room-destroy notification, so the result reflects what
        // the fifth swipe start produced.
        View know = guide(R.id.tv_know);
        ICoreManagerBase.notifyClients(IPlayTogetherClient.class, "onLiveRoomDestroy");
        if (know == null) {
            return false;
        }
        // Clicks close, so the next call starts with no guide on screen.
        know.performClick();
        return true;
    }

    @Test
    public void clickingTheBossHeaderShowsTheGuideThatLeadsToThePlayTogetherTab() {
        ICoreManagerBase.notifyClients(IPlayTogetherClient.class, "onClickBossHeader", "", "老板小王");
        assertEquals("老板小王", ((TextView) guide(R.id.tv_boss_nick)).getText().toString());

        guide(R.id.tv_find_person_pay_one).performClick();
        // After the click, the guide's views are gone from the window.
        assertNull(guide(R.id.tv_boss_nick));
        assertEquals(List.of("payone tab"), navigation.visits);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSwipeGuideShowsThreeTimesADay() {
        // Each call is one showing; on the same day the fourth call returns false.
        assertTrue(swipeGuideShows());
        assertTrue(swipeGuideShows());
        assertTrue(swipeGuideShows());
        assertFalse(swipeGuideShows());
    }

    @Test
    public void theSwipeGuideStopsAfterThreeDaysInARow() {
        Calendar yesterday = Calendar.getInstance();
        // One day back from now, so the stored time falls on the previous calendar day.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // shown once yesterday, the third day in a row
        PreferenceManager.getInstance().putLong("PREF_KEY_LAST_SHOW_GUIDE_TIME", yesterday.getTimeInMillis());
        PreferenceManager.getInstance().putInt("PREF_KEY_CONTINUES_SHOW_GUIDE_DAYS", 3);
        PreferenceManager.getInstance().putInt("PREF_KEY_TODAY_SHOW_GUIDE_TIMES", 1);
        // Reset and a fresh start mean the stored values are already in place when the plugin
        // starts again.
        ICoreManagerBase.reset();
        PlayTogetherPlugin.start();
        assertFalse(swipeGuideShows());
    }

    @Test
    public void aSuccessfulOrderStopsTheSwipeGuide() {
        OrderReqProto order = new OrderReqProto();
        order.setAid(7);
        ICoreManagerBase.getCore(LiveGuestOrderCore.class).requestOrder(order);
        PacketWriter ok = new PacketWriter();
        // Reply body for 4010: result 0 as uint32, a message, order id 51 as a long, then 60 and 5
        // as uint32.
        ok.writeUint32(new Uint32(0));
        ok.writeString("ok");
        ok.writeLong(51);
        ok.writeUint32(new Uint32(60));
        ok.writeUint32(new Uint32(5));
        // Answers the order request just sent, so the reply is matched to it.
        EntChannel.reply(EntChannel.sent().get(EntChannel.sent().size() - 1).request, 7114, 4010, ok.toBytes());
        assertFalse(swipeGuideShows());
    }
}
