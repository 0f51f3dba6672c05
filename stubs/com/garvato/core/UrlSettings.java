// Stand-in for the host app's UrlSettings: the addresses of the host's web services.
package com.garvato.core;

public class UrlSettings {
    public static String phoneBindStateUrl = "http://localhost/user/phone/bindState";
}
