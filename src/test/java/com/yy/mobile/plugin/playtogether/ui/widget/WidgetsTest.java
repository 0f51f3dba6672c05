package com.yy.mobile.plugin.playtogether.ui.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.ICoreManagerBase;
import com.yy.mobile.plugin.playtogether.R;

import org.junit.After;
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

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Float> values = new ArrayList<>();

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private CustomRatingBar ratingBar(boolean half) {
        CustomRatingBar bar = new CustomRatingBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.crb_g_showHalfValue, String.valueOf(half)).build());
        bar.setOnStarValueChangedListener(values::add);
        return bar;
    }

    private void tap(CustomRatingBar bar, int star) {
        ((ViewGroup) bar.getChildAt(0)).getChildAt(star).performClick();
    }

    /** 5 stars over 50: a tap fills up to the star, a tap on the last full one empties it, one left of it truncates. */
    @Test
    public void ratingBarTakesItsValueFromTheTappedStar() {
        CustomRatingBar bar = ratingBar(false);
        tap(bar, 2);
        tap(bar, 2);
        tap(bar, 3);
        tap(bar, 1);
        assertEquals(List.of(30f, 20f, 40f, 20f), values);
        assertEquals(20f, bar.getValue(), 0f);
    }

    /** In half mode a tap on an empty star gives half of it, a second tap the whole. */
    @Test
    public void halfModeRatingBarGoesByHalves() {
        CustomRatingBar bar = ratingBar(true);
        tap(bar, 2);
        tap(bar, 2);
        assertEquals(List.of(25f, 30f), values);
    }

    /** Value text turned on in code, though off in the layout, shows the stars in the default size and colour. */
    @Test
    public void ratingBarsValueTextTurnedOnInCodeShows() {
        CustomRatingBar bar = ratingBar(true);
        bar.setWithValueText(true);
        bar.setStarValue(37);
        TextView text = (TextView) bar.getChildAt(1);
        assertEquals("3.7", text.getText().toString());
        assertTrue(text.getTextSize() > 0);
        assertEquals(context.getColor(R.color.payone_rating_value_text), text.getCurrentTextColor());
    }

    /** A minute and more shows minutes and seconds, below it the caller's format; it stops at zero or when cancelled. */
    @Test
    public void timeElapseButtonCountsDownToZero() {
        TestScheduler time = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> time);
        TimeElapseButton button = new TimeElapseButton(context);

        button.startCountDown("开始%ds", 125);
        time.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals("2分4秒", button.getText().toString());
        button.cancelCountDown();
        time.advanceTimeBy(3, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("2分4秒", button.getText().toString());

        button.startCountDown("开始%ds", 2);
        time.triggerActions();
        ShadowLooper.idleMainLooper();
        assertEquals("开始1s", button.getText().toString());
        time.advanceTimeBy(1, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("开始0s", button.getText().toString());
        time.advanceTimeBy(5, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        assertEquals("开始0s", button.getText().toString());
    }

    /** The unit from the layout labels every value from min to max. */
    @Test
    public void numberPickerLabelsItsRangeWithTheUnit() {
        NumberPickerEx picker = new NumberPickerEx(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.npe_a_unitName, "人")
                .addAttribute(R.attr.npe_b_minValue, "1")
                .addAttribute(R.attr.npe_c_maxValue, "3")
                .addAttribute(R.attr.npe_d_value, "2").build());
        assertArrayEquals(new String[]{"1人", "2人", "3人"}, picker.getDisplayedValues());
        assertEquals(2, picker.getValue());
    }

    /** An order update opens the list, a closed bar is hidden and answers no click. */
    @Test
    public void marqueeClickFollowsWhatItShows() {
        PayoneMarqueeView marquee = new PayoneMarqueeView(context);
        marquee.setVisibility(ViewGroup.GONE);
        List<String> clicks = new ArrayList<>();
        marquee.setUpdateClickListener(v -> clicks.add("update"));
        marquee.setCloseClickListener(v -> clicks.add("close"));
        marquee.setMarqueeInfo(3);
        marquee.performClick();
        marquee.findViewById(R.id.payone_marquee_close).performClick();
        marquee.performClick();
        assertEquals(List.of("update", "close"), clicks);
        assertEquals(ViewGroup.GONE, marquee.getVisibility());
    }

    /** A notice that comes during a roll is the one the bar shows when the rolling stops. */
    @Test
    public void marqueeShowsTheNoticeThatCutARollShort() {
        Activity hall = Robolectric.buildActivity(Activity.class).setup().get();
        PayoneMarqueeView marquee = new PayoneMarqueeView(hall);
        hall.setContentView(marquee);
        marquee.setVisibility(ViewGroup.GONE);
        marquee.setMarqueeInfo(1);
        marquee.setMarqueeInfo(2);
        marquee.setMarqueeInfo(3);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        String shown = null;
        for (int i = 0; i < marquee.getChildCount(); i++) {
            View child = marquee.getChildAt(i);
            if (child instanceof TextView && child.getVisibility() == View.VISIBLE && child.getTranslationY() == 0) {
                shown = ((TextView) child).getText().toString();
            }
        }
        assertEquals(context.getString(R.string.lobby_order_updated_tip, 3), shown);
    }

    /** More is asked for once until the page says it has loaded. */
    @Test
    public void pullToRefreshLoadsMoreOnceUntilComplete() {
        ICoreManagerBase.appContext = context;
        PullToRefreshRecyclerView view = new PullToRefreshRecyclerView(context);
        List<Object> loads = new ArrayList<>();
        view.setOnLoadMoreListener(loads::add);
        view.loadMore(true);
        view.loadMore(true);
        assertEquals(1, loads.size());
        view.completeLoadMore();
        view.loadMore(true);
        assertEquals(2, loads.size());
    }
}
