package com.yy.mobile.plugin.playtogether.core.guide;

import com.garvato.core.IBaseCore;

/**
 * Shows the order guides in the live room; it acts on host events only.
 */
public interface OrderGuideCore extends IBaseCore {
}
