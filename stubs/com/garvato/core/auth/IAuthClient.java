// Stand-in for the host app's IAuthClient: the event class of sign-in (onLoginSucceed(long uid),
// onLogout()).
package com.garvato.core.auth;

public interface IAuthClient {
}
