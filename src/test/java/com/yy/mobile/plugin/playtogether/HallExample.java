/*
 * Runs the plug-in the way a host would, under Robolectric. open routes RxJava's computation and
 * io schedulers to one TestScheduler, resets the cores, logs in, registers the config core and the
 * navigation API, starts the plug-in and builds the hall activity. serve then answers the requests
 * that activity has sent, each matched by type through last, using EntChannel.reply. tick moves
 * virtual time and drains the main looper, and texts reads the visible text back out of the view
 * tree. open must come before serve, because last throws when no request of the asked type has
 * been sent.
 */
package com.yy.mobile.plugin.playtogether;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.ConfigCore;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.EntChannel;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.playtogether.core.Wire;
import com.yy.mobile.plugin.playtogether.core.data.HallProtocols;
import com.yy.mobile.plugin.playtogether.ui.activity.PayoneIndexActivity;
import com.yy.mobile.yyprotocol.core.PacketWriter;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.ylink.bridge.coreapi.RecordingNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The host's part, as an example: it registers the host's cores, starts the plug-in, opens the hall,
 * plays the server's replies and prints what the hall shows. Run it with
 * {@code mvn -B test -Dtest=HallExample}; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class HallExample {
    /**
     * Both Rx schedulers point here, so timed work moves only when tick advances this clock.
     */
    public static final TestScheduler TIME = new TestScheduler();

    @Test
    public void run() {
        PayoneIndexActivity hall = open(new RecordingNavigation());
        serve(3, "王者荣耀", "绝地求生");
        // A marquee packet the server pushes unasked; it is not a reply to any request.
        EntChannel.push(7115, 2006, marquee("小明 下单了 王者荣耀"));
        // Lets five seconds of virtual time pass, so timed hall updates run before the texts are
        // read.
        tick(5);
        System.out.println("The hall shows:");
        for (String line : texts(hall.getWindow().getDecorView())) {
            System.out.println("  " + line);
        }
    }

    /** The host's side: its context and cores, the plug-in's start, then the index screen. */
    public static PayoneIndexActivity open(NavigationUtilApi navigation) {
        RxJavaPlugins.setComputationSchedulerHandler(s -> TIME);
        RxJavaPlugins.setIoSchedulerHandler(s -> TIME);
        ICoreManagerBase.appContext = RuntimeEnvironment.getApplication();
        ICoreManagerBase.reset();
        // Drops earlier runs' requests, so last only finds requests sent from this open.
        EntChannel.sent().clear();
        LoginUtil.login(10);
        CoreFactory.registerCore(IConfigCore.class, new ConfigCore());
        CoreApiManager.getInstance().registerApi(NavigationUtilApi.class, navigation);
        PlayTogetherPlugin.start();
        // setup drives the activity through its start-up callbacks; those callbacks send the
        // requests serve answers.
        return Robolectric.buildActivity(PayoneIndexActivity.class).setup().get();
    }

    /** The server answers the hall's last requests: categories, the new-user banner and halls 1..n. */
    public static void serve(int halls, String... categories) {
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(categories.length);
        for (int i = 0; i < categories.length; i++) {
            // Category ids are numbered from 1 in the order given, so "王者荣耀" gets 1.
            Wire.category(w, i + 1, categories[i]);
        }
        w.writeInt(0);
        // A reply reaches the request it is matched to; the body's field order must match what
        // that request's reply type reads.
        EntChannel.reply(last(HallProtocols.BannerRequest.class), 7115, 2002, w.toBytes());
        w = new PacketWriter();
        w.writeInt(0);
        w.writeString("key");
        w.writeString("新人专享首单优惠");
        w.writeString("一键下单，马上开玩");
        w.writeInt(0);
        w.writeInt(0);
        EntChannel.reply(last(HallProtocols.IndexCategoryRequest.class), 7115, 2010, w.toBytes());
        EntChannel.reply(last(HallProtocols.HallIndexRequest.class), 7115, 2012, halls(1, halls));
        // Runs the main looper once without moving the clock, so the replies' results reach the
        // views.
        tick(0);
    }

    /** A page of halls from..to (7115/2012), the next page at to. */
    public static byte[] halls(int from, int to) {
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        // The count comes first, so from..to gives to - from + 1 rows; halls(1, 3) writes 3.
        w.writeInt(to - from + 1);
        for (int aid = from; aid <= to; aid++) {
            w.writeInt(aid);
            w.writeString("主播" + aid);
            w.writeString("");
            // Values vary with aid so the rows differ; for example, aid 3 writes "主播3", 1, 21 and
            // "陪玩3".
            w.writeInt(aid % 2);
            w.writeInt(18 + aid);
            w.writeString("陪玩" + aid);
            w.writeInt(10);
            w.writeInt(8);
            w.writeString("局");
            w.writeInt(0);
            w.writeInt(0);
        }
        // The next offset is to, so a following page would be asked from where this one stopped.
        for (int field : new int[]{2, to, 0, 0}) { // sex, next offset, time, map
            w.writeInt(field);
        }
        return w.toBytes();
    }

    /** A new order for the marquee (7115/2006). */
    public static byte[] marquee(String remark) {
        PacketWriter w = new PacketWriter();
        w.writeInt(0);
        w.writeInt(1);
        for (int field : new int[]{2, 1, 1, 11, 12}) { // status, actId, packsInfoId, sid, ssid
            w.writeInt(field);
        }
        w.writeString(remark);
        w.writeInt(1);
        w.writeInt(0);
        return w.toBytes();
    }

    public static <T extends IEntProtocol> T last(Class<T> type) {
        List<EntChannel.Sent> sent = EntChannel.sent();
        // Scans newest first, so a request sent again later is the one answered.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (type.isInstance(sent.get(i).request)) {
                return type.cast(sent.get(i).request);
            }
        }
        // An AssertionError fails the run when the asked request never went out.
        throw new AssertionError("no " + type.getSimpleName() + " sent");
    }

    public static void tick(int seconds) {
        for (int i = 0; i <= seconds; i++) {
            // The first step moves 0 seconds, only flushing due work; each later step moves one
            // second, so tick(5) moves five seconds over six looper drains.
            TIME.advanceTimeBy(i == 0 ? 0 : 1, TimeUnit.SECONDS);
            // Drains the main looper after each clock step, so work posted to it by scheduler
            // tasks runs before the next second.
            ShadowLooper.idleMainLooper();
        }
    }

    /** The texts of the shown views, a list's rows one a line. */
    public static List<String> texts(View view) {
        List<String> lines = new ArrayList<>();
        // A hidden or gone view gives no lines, and neither does anything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return lines;
        }
        // A TextView with text gives one line; an empty one gives nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            lines.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                List<String> child = texts(group.getChildAt(i));
                // Under a RecyclerView each row's texts are joined by spaces into one line, and
                // rows without text are dropped.
                if (view instanceof RecyclerView && !child.isEmpty()) {
                    lines.add(String.join(" ", child));
                } else {
                    lines.addAll(child);
                }
            }
        }
        return lines;
    }
}
