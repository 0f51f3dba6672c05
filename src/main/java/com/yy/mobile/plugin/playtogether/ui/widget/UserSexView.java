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

    private int sex = UserSex.ALL.getSex();
    private int age;

    public void setSex(int sex) {
        setAgeAndSex(sex, age);
    }

    public void setAge(int age) {
        setAgeAndSex(sex, age);
    }

    /** The sex as its sign (a code other than MAN or WOMAN shows none), then the age. */
    public void setAgeAndSex(int sex, int age) {
        this.sex = sex;
        this.age = age;
        String sign = sex == UserSex.MAN.getSex() ? "♂" : sex == UserSex.WOMAN.getSex() ? "♀" : "";
        setText(sign + age);
    }

    /** An anchor's level, and its rank when it has one, in place of sex and age. */
    public void setRankAndLevel(int rank, int level) {
        setText("Lv" + level + (rank > 0 ? " No." + rank : ""));
    }
}
