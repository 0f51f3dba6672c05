/*
 * Core-level interface, extending IBaseCore, that only answers whether guest ordering is currently
 * enabled.
 */
package com.yy.mobile.plugin.playtogether.core.guest;

import com.garvato.core.IBaseCore;

public interface PlayTogetherGuestCore extends IBaseCore {

    boolean isGuestOrderEnabled();

}
