package com.yy.mobile.plugin.playtogether.common;

/**
 * Addresses of the plug-in's web pages, under the host's web address.
 */
public class WebUrls {

    public static String webHost = "http://localhost/";

    public static String anchorInfoUrl() {
        return webHost + "payone/anchor";
    }

    public static String ticketReceiveUrl() {
        return webHost + "payone/ticket";
    }

    /** Appends each key and value of keyValuePairs to base as a query parameter. */
    public static String buildUrl(String base, Object... keyValuePairs) {
        StringBuilder url = new StringBuilder(base);
        for (int i = 0; i + 1 < keyValuePairs.length; i += 2) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(keyValuePairs[i]).append('=').append(keyValuePairs[i + 1]);
        }
        return url.toString();
    }
}
