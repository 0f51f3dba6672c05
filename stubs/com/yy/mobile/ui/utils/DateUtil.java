// Stand-in for the host app's DateUtil: date helpers.
package com.yy.mobile.ui.utils;

import java.util.Calendar;

public class DateUtil {

    /** Whether millis falls on the same calendar day as day. */
    public static boolean isSameDay(Calendar day, long millis) {
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(millis);
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }
}
