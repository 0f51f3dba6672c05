package com.yy.mobile.plugin.playtogether.common;

/**
 * Shortens nicknames and truth-question texts for one-line labels.
 */
public class NickNameFormatter {

    private static final int CONTENT_MAX_LENGTH = 30;

    /** name cut to maxLen characters, with an ellipsis when it was longer; null gives "". */
    public static String format(String name, int maxLen) {
        if (name == null) {
            return "";
        }
        return name.length() <= maxLen ? name : name.substring(0, maxLen) + "…";
    }

    /** The question on one line: line breaks become spaces, then it is cut like a name. */
    public static String formatContent(String text) {
        return format(text == null ? null : text.replaceAll("\\s+", " ").trim(), CONTENT_MAX_LENGTH);
    }
}
