package com.yy.mobile.plugin.playtogether.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a user's sex and age. UserSex holds the sex codes the server uses.
 */
public class UserSexView extends TextView {

    public enum UserSex {
        WOMAN(0), MAN(1), ALL(2);

        private final int sex;

        UserSex(int sex) {
            this.sex = sex;
        }

        public int getSex() {
            return sex;
        }
    }

    public UserSexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The sex as its sign (a code other than MAN or WOMAN shows none), then the age. */
    public void setAgeAndSex(int sex, int age) {
        String sign = sex == UserSex.MAN.getSex() ? "♂" : sex == UserSex.WOMAN.getSex() ? "♀" : "";
        setText(sign + age);
    }
}
