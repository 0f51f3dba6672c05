/*
 * Decides whether the order guide may be shown, using counters kept in PreferenceManager, and can
 * switch the guide off for good. The constructor loads the stored counters and flags. Each
 * shouldShowGuide call runs updateShowGuideInfo, which sorts the previous check into today,
 * yesterday or older, rewrites the counters and saves each change at once. The guide is allowed
 * for at most three checks per day. It is blocked permanently once a successful order is reported
 * or the consecutive-day count has reached three, and one stored flag covers both of these cases.
 */
package com.yy.mobile.plugin.playtogether.core.guide;

import com.yy.mobile.ui.utils.DateUtil;
import com.yy.mobile.util.DateFormatUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class GuideShowRuleImpl implements GuideShowRule {

    private static final String TAG = "GuideShowRuleImpl";
    private static final String PREF_KEY_TODAY_SHOW_GUIDE_TIMES = "PREF_KEY_TODAY_SHOW_GUIDE_TIMES";
    private static final String PREF_KEY_CONTINUES_SHOW_GUIDE_DAYS = "PREF_KEY_CONTINUES_SHOW_GUIDE_DAYS";
    private static final String PREF_KEY_LAST_SHOW_GUIDE_TIME = "PREF_KEY_LAST_SHOW_GUIDE_TIME";
    private static final String PREF_KEY_SHOULD_SHOW_GUIDE = "PREF_KEY_SHOULD_SHOW_GUIDE";
    /**
     * Also written when the consecutive-day limit is reached, so this one key stores the permanent
     * block from either cause.
     */
    private static final String PREF_KEY_HAS_ORDER_SUCCESS = "PREF_KEY_HAS_ORDER_SUCCESS";

    /**
     * 是否需要展示引导
     */
    private boolean mShouldShowGuide;
    /**
     * 是否永久不需要展示
     */
    private boolean mForbiddenShowGuideForever;
    /**
     * Counters live in this object, and each change is also written to preferences, so a new
     * instance resumes from the same state.
     */
    private GuideShownInfo mGuideShownInfo = new GuideShownInfo();

    /**
     * With nothing stored, the counters and the last time start at 0, the guide is allowed and not
     * blocked. The first check then takes the older-than-yesterday branch, because time 0 is
     * neither today nor yesterday.
     */
    public GuideShowRuleImpl() {
        mGuideShownInfo.mTodayShowGuideTimes = PreferenceManager.getInstance()
                .getInt(PREF_KEY_TODAY_SHOW_GUIDE_TIMES, 0);
        mGuideShownInfo.mContinuesShowGuideDays = PreferenceManager.getInstance()
                .getInt(PREF_KEY_CONTINUES_SHOW_GUIDE_DAYS, 0);
        mGuideShownInfo.mLastShowGuideTime = PreferenceManager.getInstance()
                .getLong(PREF_KEY_LAST_SHOW_GUIDE_TIME, 0);
        mShouldShowGuide = PreferenceManager.getInstance().getBoolean(PREF_KEY_SHOULD_SHOW_GUIDE, true);
        mForbiddenShowGuideForever = PreferenceManager.getInstance().getBoolean(PREF_KEY_HAS_ORDER_SUCCESS, false);

    }

    @Override
    public void onOrderSuccess() {
        YLog.debug(TAG, "hasOrderSuccess, mForbiddenShowGuideForever:%b", mForbiddenShowGuideForever);
        // Blocks the guide in memory and persists the block, so later instances, which read this
        // key in the constructor, stay blocked.
        mForbiddenShowGuideForever = true;
        savePrefBoolean(PREF_KEY_HAS_ORDER_SUCCESS, true);
    }

    @Override
    public boolean shouldShowGuide() {
        YLog.debug(TAG, "shouldShowGuide before update, mShouldShowGuide:%b, mForbiddenShowGuideForever:%b", mShouldShowGuide, mForbiddenShowGuideForever);
        // This call changes state: each call made while not blocked counts as a showing and
        // advances the stored counters, so callers should ask only when they are about to show the
        // guide.
        updateShowGuideInfo();
        YLog.debug(TAG, "shouldShowGuide after update, mShouldShowGuide:%b, mForbiddenShowGuideForever:%b", mShouldShowGuide, mForbiddenShowGuideForever);
        // Both flags are read after the update, so a block set during this same update already
        // makes the result false.
        return mShouldShowGuide && !mForbiddenShowGuideForever;
    }

    private void updateShowGuideInfo() {
        // Once blocked, nothing is updated or saved and the counters stay frozen.
        if (mForbiddenShowGuideForever) {
            YLog.debug(TAG, "updateShowGuideInfo mForbiddenShowGuideForever is true");
            return;
        }
        YLog.debug(TAG, "updateShowGuideInfo before, mGuideShownInfo:%s", mGuideShownInfo.toString());
        // Both day checks must use the previous timestamp, so they run before it is overwritten in
        // the next step.
        boolean isToday = isToday(mGuideShownInfo.mLastShowGuideTime);
        boolean isYesterday = isYesterday(mGuideShownInfo.mLastShowGuideTime);
        //1. 更新上一次展示时间
        mGuideShownInfo.mLastShowGuideTime = System.currentTimeMillis();
        // The timestamp is refreshed on each check, including checks that end up returning false.
        savePrefLong(PREF_KEY_LAST_SHOW_GUIDE_TIME, mGuideShownInfo.mLastShowGuideTime);
        //3. 连续多日展示达到3天，永久关闭引导
        if (mGuideShownInfo.mContinuesShowGuideDays >= 3) {
            mForbiddenShowGuideForever = true;
            savePrefBoolean(PREF_KEY_HAS_ORDER_SUCCESS, true);
        }
        if (isToday) {
            //2. 更新今天已展示次数
            mGuideShownInfo.mTodayShowGuideTimes++;
            savePrefInt(PREF_KEY_TODAY_SHOW_GUIDE_TIMES, mGuideShownInfo.mTodayShowGuideTimes);
            // Example: the first check of a day sets the count to 1 and later checks make it 2, 3,
            // then 4, so the fourth check of the day and every check after it return false.
            mShouldShowGuide = mGuideShownInfo.mTodayShowGuideTimes <= 3;
            savePrefBoolean(PREF_KEY_SHOULD_SHOW_GUIDE, mShouldShowGuide);
        }
        //今天的展示次数已经为零
        else if (isYesterday) {
            // A check on the next calendar day restarts the daily count and extends the streak by
            // one.
            mGuideShownInfo.mTodayShowGuideTimes = 1;
            savePrefInt(PREF_KEY_TODAY_SHOW_GUIDE_TIMES, mGuideShownInfo.mTodayShowGuideTimes);
            mShouldShowGuide = true;
            savePrefBoolean(PREF_KEY_SHOULD_SHOW_GUIDE, mShouldShowGuide);
            mGuideShownInfo.mContinuesShowGuideDays++;
            savePrefInt(PREF_KEY_CONTINUES_SHOW_GUIDE_DAYS, mGuideShownInfo.mContinuesShowGuideDays);
        } else {
            // A gap of two or more days, and the very first check, restart both the daily count
            // and the streak at 1.
            mGuideShownInfo.mTodayShowGuideTimes = 1;
            savePrefInt(PREF_KEY_TODAY_SHOW_GUIDE_TIMES, mGuideShownInfo.mTodayShowGuideTimes);
            mGuideShownInfo.mContinuesShowGuideDays = 1;
            savePrefInt(PREF_KEY_CONTINUES_SHOW_GUIDE_DAYS, mGuideShownInfo.mContinuesShowGuideDays);
            mShouldShowGuide = true;
            savePrefBoolean(PREF_KEY_SHOULD_SHOW_GUIDE, mShouldShowGuide);
        }
        YLog.debug(TAG, "updateShowGuideInfo finish, mGuideShownInfo:%s", mGuideShownInfo.toString());
    }

    private void savePrefBoolean(String key, boolean value) {
        PreferenceManager.getInstance().putBoolean(key, value);
    }

    private void savePrefInt(String key, int value) {
        PreferenceManager.getInstance().putInt(key, value);
    }

    private void savePrefLong(String key, long value) {
        PreferenceManager.getInstance().putLong(key, value);
    }

    private boolean isToday(long time) {
        // Compares the stored time with the current moment through DateUtil.isSameDay.
        return DateUtil.isSameDay(Calendar.getInstance(), time);
    }

    /**
     * Moves the stored time forward one day and compares its year and day-of-year with now.
     * Calendar.add rolls the year over, so a time on the last day of a year matches the first day
     * of the next.
     */
    private boolean isYesterday(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        int yearYesterday = calendar.get(Calendar.YEAR);
        int dayYesterday = calendar.get(Calendar.DAY_OF_YEAR);

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());
        int yearToday = today.get(Calendar.YEAR);
        int dayToday = today.get(Calendar.DAY_OF_YEAR);
        YLog.debug(TAG, "isYesterday, yearYesterday:%d, yearToday:%d, dayYesterday:%d, dayToday:%d", yearYesterday, yearToday, dayYesterday, dayToday);
        return yearYesterday == yearToday &&  dayYesterday == dayToday;
    }

    /**
     * Holds the three counters that updateShowGuideInfo reads and rewrites; the outer class
     * mirrors each field to its own preference key.
     */
    private static final class GuideShownInfo {
        /**
         * 今日已经展示的次数
         */
        private int mTodayShowGuideTimes = 0;
        /**
         * 上一次展示引导的时间
         */
        private long mLastShowGuideTime = 0;
        /**
         * 已连续展示的天数
         */
        private int mContinuesShowGuideDays = 0;

        /**
         * Renders a millisecond timestamp with the given pattern for the debug logs in
         * updateShowGuideInfo.
         */
        private String formatTime(long timeInMillis) {
            SimpleDateFormat dateFormat = DateFormatUtil.getDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateFormat.format(new Date(timeInMillis));
        }

        @Override
        public String toString() {
            // Used by the debug logs, and shows both the raw and the formatted last time.
            return "{" +
                    "mTodayShowGuideTimes=" + mTodayShowGuideTimes +
                    ", mLastShowGuideTime=" + mLastShowGuideTime +
                    ", mLastShowGuideTimeFormatted(added manual)=" +  formatTime(mLastShowGuideTime) +
                    ", mContinuesShowGuideDays=" + mContinuesShowGuideDays +
                    '}';
        }
    }
}
