package com.yy.mobile.plugin.playtogether.core.analytics;

import com.yy.mobile.util.log.YLog;

/**
 * The plug-in's statistics: each event is recorded in the log under its group (51713 unless
 * given) and sent nowhere.
 */
public class PlayTogetherStat {

    private static final String EVENT_GROUP = "51713";

    public static void report(String eventId) {
        YLog.info("PlayTogetherStat", "event %s/%s", EVENT_GROUP, eventId);
    }

    public static void report(String eventGroup, String eventId, String key, String value) {
        YLog.info("PlayTogetherStat", "event %s/%s %s=%s", eventGroup, eventId, key, value);
    }
}
