// Stand-in for the host app's YLog: writes to the Android log. tag is a String or the object that
// logs; msg is a format when args are given.
package com.yy.mobile.util.log;

import android.util.Log;

public class YLog {

    private static String tag(Object tag) {
        return tag instanceof String ? (String) tag : tag.getClass().getSimpleName();
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void debug(Object tag, String msg, Object... args) {
        Log.d(tag(tag), format(msg, args));
    }

    public static void info(Object tag, String msg, Object... args) {
        Log.i(tag(tag), format(msg, args));
    }

    public static void warn(Object tag, String msg, Object... args) {
        Log.w(tag(tag), format(msg, args));
    }

    public static void error(Object tag, String msg, Object... args) {
        Log.e(tag(tag), format(msg, args));
    }
}
