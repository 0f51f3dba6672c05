package com.yy.mobile.plugin.playtogether.core.entity;

/**
 * The anchor an order page is opened for, as the "userInfo" JSON extra carries it. The uid and sex
 * come as strings.
 */
public class AnchorUserInfo {
    private String uid;
    private String name;
    private String avatars;
    private String sex;
    private int age;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAvatars() {
        return avatars;
    }

    public String getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }
}
