/*
 * Keeps the Uint32 type ids of the anchor's messages. Requests and replies mostly take consecutive
 * ids, such as 4001 and 4002, and several names are aliases of one id.
 */
package com.yy.mobile.plugin.playtogether.core.anchor.protocol;

import com.yy.mobile.yyprotocol.core.Uint32;

/**
 * Type ids of the anchor's play-together messages. They all travel on service 7114, and each
 * reply id is the one of the class that AnchorCoreImpl reads it as.
 */
public class AnchorCmd {

    public static class MajorType {
        public static final Uint32 ANCHOR = new Uint32(7114);
        /**
         * ENT and ANCHOR_MAJOR are the very object ANCHOR, so all three names give 7114.
         */
        public static final Uint32 ENT = ANCHOR;
        public static final Uint32 ANCHOR_MAJOR = ANCHOR;
    }

    public static class MinorType {
        public static final Uint32 SERVICE_AVAILABLE_REQUEST = new Uint32(4001);
        public static final Uint32 SERVICE_AVAILABLE_RESPONSE = new Uint32(4002);
        public static final Uint32 CATEGORY_LIST_REQUEST = new Uint32(4003);
        public static final Uint32 CATEGORY_LIST_RESPONSE = new Uint32(4004);
        /** GuestOrderProtocols.ServiceStateResp. */
        public static final Uint32 SERVICE_STATE_RESPONSE = new Uint32(4006);
        public static final Uint32 SERVICE_START_REQUEST = new Uint32(4007);
        public static final Uint32 SERVICE_START_RESPONSE = new Uint32(4008);
        public static final Uint32 SERVICE_STATUS_REQUEST = new Uint32(4012);
        public static final Uint32 SERVICE_STATUS_RESPONSE = new Uint32(4013);
        /**
         * Stop and status replies share 4013, so the type id alone cannot tell them apart.
         */
        public static final Uint32 SERVICE_STOP_RESPONSE = SERVICE_STATUS_RESPONSE;
        public static final Uint32 ORDER_LIST_REQUEST = new Uint32(4014);
        public static final Uint32 ORDER_LIST_RESPONSE = new Uint32(4015);
        public static final Uint32 ORDER_ACTION = new Uint32(4016);
        /**
         * The notice uses the same 4016 as the action.
         */
        public static final Uint32 ORDER_ACTION_NOTIFY = ORDER_ACTION;
        public static final Uint32 ACCEPT_REFUND = new Uint32(4017);
        /**
         * The action reply shares 4017 with ACCEPT_REFUND, so the two names give one id.
         */
        public static final Uint32 ORDER_ACTION_RESPONSE = ACCEPT_REFUND;
        public static final Uint32 ORDER_ACTION_REQUEST = new Uint32(4018);
        public static final Uint32 ORDER_STATE_NOTIFY = new Uint32(4023);
        public static final Uint32 ANCHOR_ACTION_NOTIFY = new Uint32(4024);
        public static final Uint32 SERVICE_STATE_ACK = new Uint32(4025);
        /** TimeElapseProtocols.TimeElapseInfo. */
        public static final Uint32 TIME_ELAPSE_NOTIFY = new Uint32(4027);
        /**
         * This pair, 1003 and 1004, lies outside the 4001 to 4027 block that the other ids use.
         */
        public static final Uint32 CATEGORY_DISCOUNT_REQUEST = new Uint32(1003);
        public static final Uint32 PLAY_STATE_RESPONSE = new Uint32(1004);
    }
}
