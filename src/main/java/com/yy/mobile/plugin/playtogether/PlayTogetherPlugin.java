/*
 * Boots the plug-in. start first begins following the host's activities, then creates fifteen
 * cores and registers each with CoreFactory under the interface that other code uses to look it
 * up. Every core is built eagerly inside start, so any work a constructor does happens here, in
 * the listed order. One example is the client and protocol registration done by
 * LiveGuestOrderCoreImpl.
 */
package com.yy.mobile.plugin.playtogether;

import com.garvato.core.CoreFactory;
import com.yy.mobile.plugin.playtogether.common.ActivityHelper;
import com.garvato.core.playtogether.ICouponRedPointCore;
import com.garvato.core.playtogether.guest.LiveGuestPlayTogetherStateCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCore;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LiveGuestOrderCoreImpl;
import com.yy.mobile.plugin.playtogether.core.LiveGuestOrder.LivePlayTogetherStateCoreImpl;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorCore;
import com.yy.mobile.plugin.playtogether.core.anchor.AnchorCoreImpl;
import com.yy.mobile.plugin.playtogether.core.guide.OrderGuideCore;
import com.yy.mobile.plugin.playtogether.core.guide.OrderGuideCoreImpl;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxCore;
import com.yy.mobile.plugin.playtogether.core.coupon.chestbox.ChestBoxCoreImpl;
import com.yy.mobile.plugin.playtogether.core.coupon.order.CouponApi;
import com.yy.mobile.plugin.playtogether.core.coupon.order.CouponCore;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.QueryCouponCore;
import com.yy.mobile.plugin.playtogether.core.coupon.querycoupon.QueryCouponCoreImpl;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.CouponRedPointCoreImpl;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UseCouponCore;
import com.yy.mobile.plugin.playtogether.core.coupon.usecoupon.UseCouponCoreImpl;
import com.yy.mobile.plugin.playtogether.core.input.PlayTogetherTextFilter;
import com.yy.mobile.plugin.playtogether.core.input.PlayTogetherTextFilterImpl;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionCore;
import com.yy.mobile.plugin.playtogether.core.truthquestion.TruthQuestionCoreImpl;
import com.yy.mobile.plugin.playtogether.core.data.LobbyApi;
import com.yy.mobile.plugin.playtogether.core.data.LobbyCore;
import com.yy.mobile.plugin.playtogether.core.guest.PlayTogetherGuestCore;
import com.yy.mobile.plugin.playtogether.core.guest.PlayTogetherGuestCoreImpl;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfig;
import com.yy.mobile.plugin.playtogether.core.config.PlayTogetherConfigCore;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorImgsCore;
import com.yy.mobile.plugin.playtogether.core.guestchoice.AnchorOrderCore;

/**
 * The plug-in's start: the host calls it once when it loads the plug-in. It creates each core and
 * registers it under its interface; each core registers its own events and protocols.
 */
public class PlayTogetherPlugin {

    /**
     * Takes no arguments and returns nothing. All the cores are constructed during this one call
     * rather than on their first lookup.
     */
    public static void start() {
        // Runs before any core is built. If the host's appContext is not set yet, watch returns
        // without following anything. The next getTopActivity call tries again, so the top
        // activity stays null until a context exists.
        ActivityHelper.watch();
        // This interface and ICouponRedPointCore are imported from the shared
        // com.garvato.core.playtogether package. The other registered interfaces come from the
        // plug-in's own packages.
        CoreFactory.registerCore(LiveGuestPlayTogetherStateCore.class, new LivePlayTogetherStateCoreImpl());
        // Constructing this core adds it as a client of ICoreManagerBase and registers the
        // guest-order protocols. From here on it receives order replies, detail pushes and channel
        // state broadcasts, and turns them into the guest's order events.
        CoreFactory.registerCore(LiveGuestOrderCore.class, new LiveGuestOrderCoreImpl());
        CoreFactory.registerCore(PlayTogetherTextFilter.class, new PlayTogetherTextFilterImpl());
        CoreFactory.registerCore(LobbyApi.class, new LobbyCore());
        CoreFactory.registerCore(PlayTogetherGuestCore.class, new PlayTogetherGuestCoreImpl());
        CoreFactory.registerCore(PlayTogetherConfig.class, new PlayTogetherConfigCore());
        // Lookups by AnchorImgsCore get this AnchorOrderCore instance.
        CoreFactory.registerCore(AnchorImgsCore.class, new AnchorOrderCore());
        CoreFactory.registerCore(CouponApi.class, new CouponCore());
        CoreFactory.registerCore(QueryCouponCore.class, new QueryCouponCoreImpl());
        CoreFactory.registerCore(UseCouponCore.class, new UseCouponCoreImpl());
        CoreFactory.registerCore(ICouponRedPointCore.class, new CouponRedPointCoreImpl());
        CoreFactory.registerCore(ChestBoxCore.class, new ChestBoxCoreImpl());
        CoreFactory.registerCore(AnchorCore.class, new AnchorCoreImpl());
        CoreFactory.registerCore(TruthQuestionCore.class, new TruthQuestionCoreImpl());
        CoreFactory.registerCore(OrderGuideCore.class, new OrderGuideCoreImpl());
    }
}
