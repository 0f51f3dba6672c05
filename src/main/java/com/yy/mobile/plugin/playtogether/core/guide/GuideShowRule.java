/*
 * Contract for recording a successful order and gating the guide.
 */
package com.yy.mobile.plugin.playtogether.core.guide;

public interface GuideShowRule {
    void onOrderSuccess();
    boolean shouldShowGuide();
}
