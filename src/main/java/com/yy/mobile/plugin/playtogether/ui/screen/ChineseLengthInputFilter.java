package com.yy.mobile.plugin.playtogether.ui.screen;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits a text's length where a Chinese character counts two and any other one: a limit of 30
 * takes 15 Chinese characters.
 */
public class ChineseLengthInputFilter implements InputFilter {

    private final int maxLength;

    /** tip is not shown; callers pass null. */
    public ChineseLengthInputFilter(Context context, int maxLength, String tip) {
        this.maxLength = maxLength;
    }

    public static int calculateLength(CharSequence text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += text.charAt(i) > 0x7F ? 2 : 1;
        }
        return length;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        int room = maxLength - calculateLength(dest) + calculateLength(dest.subSequence(dstart, dend));
        int keep = start;
        while (keep < end && calculateLength(source.subSequence(start, keep + 1)) <= room) {
            keep++;
        }
        return keep == end ? null : source.subSequence(start, keep);
    }
}
