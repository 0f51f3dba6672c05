// Stand-in for the host app's DateFormatUtil: date formats by pattern.
package com.yy.mobile.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatUtil {

    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }
}
