// Stand-in for the host app's LoginUtil: the signed-in user. Nobody is signed in until a test or
// run calls login.
package com.yy.mobile.bizmodel.login;

public class LoginUtil {
    private static long uid;

    public static void login(long userId) {
        uid = userId;
    }

    public static void logout() {
        uid = 0;
    }

    public static long getUid() {
        return uid;
    }

    public static boolean isLogin() {
        return uid != 0;
    }
}
