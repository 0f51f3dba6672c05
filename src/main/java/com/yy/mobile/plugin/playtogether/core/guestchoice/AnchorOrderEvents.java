package com.yy.mobile.plugin.playtogether.core.guestchoice;

/**
 * The event class of the order records, order detail, refunds and order-status countdowns:
 * AnchorOrderCore and the order-status screens send on it, handlers carry
 * {@code @CoreEvent(coreClientClass = AnchorOrderEvents.class)}.
 */
public interface AnchorOrderEvents {
}
