package com.yy.mobile.plugin.playtogether.core.guestchoice;

/**
 * Events of the anchor-order core that the order screens handle.
 */
public interface AnchorOrderEvents {
}
