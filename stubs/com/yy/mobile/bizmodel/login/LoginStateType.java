// Stand-in for the host app's LoginStateType: the sign-in state sent with IAuthClient.onLoginStateChange.
package com.yy.mobile.bizmodel.login;

public enum LoginStateType {
    NotLogin, Logined
}
