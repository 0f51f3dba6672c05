package com.yy.mobile.plugin.playtogether.core.config;

import com.garvato.core.IBaseCore;

import java.util.List;

/**
 * The play-together settings (the discount switch) and the reason and radar avatar configs.
 */
public interface PlayTogetherConfig extends IBaseCore {

    List<RefundReasonConfig.RefundReason> getRefundReasons();

    List<CancelReasonConfig.CancelReason> getCancelReasons();

    List<RadarAvaterConfig.RadarAvater> getRadarAvaters();

    void loadConfigs();

    boolean isDiscount(boolean refresh);
}
