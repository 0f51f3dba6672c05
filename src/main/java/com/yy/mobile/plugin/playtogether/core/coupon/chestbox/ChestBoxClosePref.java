/*
 * Counts how often the user closes the chest box and hides the box for fourteen days after the
 * third close. Both values live in fields loaded once when the singleton is created, and each
 * change is written back to preferences right away, so the fields and the stored values stay in
 * step. onChestBoxClosed raises the count, and shouldShowChestBox checks the window and clears
 * both values once it has passed.
 */
package com.yy.mobile.plugin.playtogether.core.coupon.chestbox;

import com.yy.mobile.util.log.YLog;
import com.yy.mobile.util.pref.PreferenceManager;

public class ChestBoxClosePref {

    private static final String PREF_KEY_CLOSE_CHEST_BOX_TIMES = "PREF_KEY_CLOSE_CHEST_BOX_TIMES";
    private static final String PREF_KEY_NOT_SHOW_CHEST_BOX_START_TIME = "PREF_KEY_NOT_SHOW_CHEST_BOX_START_TIME";

    /**
     * Stays within 0 to 3; closes after the count reaches 3 are ignored until a reset.
     */
    private int closeTimes;
    /**
     * Zero means no hiding window has started.
     */
    private long notShowStartTime;

    private ChestBoxClosePref() {
        loadPrefs();
    }

    public static ChestBoxClosePref getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 记录点击☓号的次数
     */
    public void onChestBoxClosed() {
        YLog.info("ChestBoxCloseSharePref", "onCloseChestBoxEvent mCloseChestBoxTimes:%d", closeTimes);
        if (closeTimes < 3) {
            saveCloseTimes(++closeTimes);

            // Only the close that brings the count to 3 stamps the start time.
            if (closeTimes == 3) {
                saveNotShowStartTime(System.currentTimeMillis());
            }
        }
    }


    /**
     * 俩周内不出现
     *
     * @return true-可以显示
     */
    public boolean shouldShowChestBox() {
        if (notShowStartTime == 0) {
            YLog.info("ChestBoxCloseSharePref", "shouldShowChestBox init state return true");
            return true;
        }


        final long curTime = System.currentTimeMillis();
        final long timeLoose = curTime - notShowStartTime;
        YLog.info("ChestBoxCloseSharePref", "shouldShowChestBox ret:%b", timeLoose > (14 * 24 * 60 * 60 * 1000L));
        // Fourteen days is 1,209,600,000 ms; if exactly that much time has elapsed, the box is
        // still hidden.
        if (timeLoose > (14 * 24 * 60 * 60 * 1000L)) {
            // Clearing both values lets the close count start again from 0.
            resetState();
            return true;
        } else {
            return false;
        }
    }



    private void resetState() {
        saveCloseTimes(0);
        saveNotShowStartTime(0);
    }

    private void loadPrefs() {
        closeTimes = PreferenceManager.getInstance().getInt(PREF_KEY_CLOSE_CHEST_BOX_TIMES, 0);
        notShowStartTime = PreferenceManager.getInstance().getLong(PREF_KEY_NOT_SHOW_CHEST_BOX_START_TIME, 0L);
    }


    private void saveCloseTimes(int closeTimes) {
        this.closeTimes = closeTimes;
        PreferenceManager.getInstance().putInt(PREF_KEY_CLOSE_CHEST_BOX_TIMES, this.closeTimes);
    }

    private void saveNotShowStartTime(long notShowStartTime) {
        this.notShowStartTime = notShowStartTime;
        PreferenceManager.getInstance().putLong(PREF_KEY_NOT_SHOW_CHEST_BOX_START_TIME, this.notShowStartTime);
    }

    private static final class SingletonHolder {
        private static final ChestBoxClosePref INSTANCE = new ChestBoxClosePref();
    }

}
