package com.yy.mobile.plugin.playtogether.ui.widget;

/**
 * Shows a user's sex and age. UserSex holds the sex codes the server uses.
 */
public class UserSexView {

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
}
