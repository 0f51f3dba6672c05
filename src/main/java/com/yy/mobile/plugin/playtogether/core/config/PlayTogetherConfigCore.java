/*
 * Serves three config lists (refund reasons, cancel reasons and radar avatars) and a discount
 * flag. The lists come from the config framework: loadConfigs gets or obtains each config object,
 * installs a listener that swaps in the delivered instance, and requests it. The getters read
 * those fields and fall back to loadConfigs when a field is unset. The discount flag comes from a
 * separate settings request sent as ConfigProtocols.ConfigRequest. onReceive stores the settings
 * map of a successful ConfigResponse and notifies IPlayTogetherClient listeners, and isDiscount
 * reads that cached map.
 */
package com.yy.mobile.plugin.playtogether.core.config;

import android.text.TextUtils;

import com.yy.mobile.util.log.YLog;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.playtogether.IPlayTogetherClient;

import java.util.List;
import java.util.Map;

/**
 * <p>一起配置模块的实现</p>
 * 
 */
public class PlayTogetherConfigCore extends AbstractBaseCore implements PlayTogetherConfig {

    /**
     * These three fields are written by loadConfigs and by the listeners' onUpdate, and read by
     * the getters.
     */
    private RefundReasonConfig refundReasonConfig;
    private CancelReasonConfig cancelReasonConfig;
    private RadarAvaterConfig radarAvaterConfig;
    /**
     * Settings map from the last ConfigResponse whose result was 0; null until one arrives.
     */
    private Map<String, String> discountParams;

    public PlayTogetherConfigCore() {
        // The client and protocol registration come before the request so that the reply can be
        // decoded as ConfigResponse and delivered to onReceive.
        ICoreManagerBase.addClient(this);
        ConfigProtocols.registerProtocols();
        // Only the settings request is sent here. The three configs load on the first getter call
        // or on an explicit loadConfigs.
        requestSettings();
    }

    /**
     * Returns the cached list. If the config is not held yet, it calls loadConfigs and checks once
     * more: a host that already holds the values fills it at once; otherwise the list stays empty
     * until onUpdate.
     */
    @Override
    public List<RefundReasonConfig.RefundReason> getRefundReasons() {
        if(refundReasonConfig!=null && refundReasonConfig.getData()!=null){
            return refundReasonConfig.getData().reasons;
        } else {
            // Fills all three config fields as a side effect and sends a request for each.
            loadConfigs();
            if(refundReasonConfig!=null && refundReasonConfig.getData()!=null){
                return refundReasonConfig.getData().reasons;
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup as getRefundReasons, for cancel reasons. It can be empty until the config is
     * delivered.
     */
    @Override
    public List<CancelReasonConfig.CancelReason> getCancelReasons() {
        if(cancelReasonConfig!=null && cancelReasonConfig.getData()!=null){
            return cancelReasonConfig.getData().reasons;
        } else {
            loadConfigs();
            if(cancelReasonConfig!=null && cancelReasonConfig.getData()!=null){
                return cancelReasonConfig.getData().reasons;
            } else {
                return null;
            }
        }
    }

    /**
     * Same lookup as getRefundReasons, for radar avatars. It can be empty until the config is
     * delivered.
     */
    @Override
    public List<RadarAvaterConfig.RadarAvater> getRadarAvaters() {
        if(radarAvaterConfig!=null && radarAvaterConfig.getData()!=null){
            return radarAvaterConfig.getData().avatars;
        } else {
            loadConfigs();
            if(radarAvaterConfig!=null && radarAvaterConfig.getData()!=null){
                return radarAvaterConfig.getData().avatars;
            } else {
                return null;
            }
        }
    }

    /**
     * For each config, this first takes the instance IConfigCore already holds. If there is none,
     * it obtains and keeps one, with a listener that stores the instance when it is delivered. Then
     * it requests that config.
     */
    @Override
    public void loadConfigs() {
        // When getConfig returns an instance the framework already holds, no listener is installed
        // here. Only instances obtained by this method update the field on delivery.
        cancelReasonConfig = ICoreManagerBase.getCore(IConfigCore.class).
                getConfig(CancelReasonConfig.class);
        if (cancelReasonConfig == null) {
            cancelReasonConfig = ICoreManagerBase.getCore(IConfigCore.class).
                    obtainConfig(CancelReasonConfig.class);
            // The listener reassigns the field, so later getter calls see the delivered instance
            // even if it differs from the obtained one.
            cancelReasonConfig.setConfigListener(new ConfigListener() {
                        @Override
                        public void onUpdate(Config config) {
                            if (config != null && config instanceof CancelReasonConfig) {
                                cancelReasonConfig = (CancelReasonConfig) config;
                                YLog.info("CancelConfigCoreImpl", "onUpdate: " + cancelReasonConfig);
                            }
                        }
                    });
        }
        // The request is sent on every call, whether the instance was found or just obtained.
        ICoreManagerBase.getCore(IConfigCore.class).
                requestConfig(cancelReasonConfig);

        // refund
        refundReasonConfig = ICoreManagerBase.getCore(IConfigCore.class).
                getConfig(RefundReasonConfig.class);
        if (refundReasonConfig == null) {
            refundReasonConfig = ICoreManagerBase.getCore(IConfigCore.class).
                    obtainConfig(RefundReasonConfig.class);
            refundReasonConfig.setConfigListener(new ConfigListener() {
                        @Override
                        public void onUpdate(Config config) {
                            if (config != null && config instanceof RefundReasonConfig) {
                                refundReasonConfig = (RefundReasonConfig) config;
                                YLog.info("RefundPhoneConfigCoreImpl", "onUpdate: " + refundReasonConfig);
                            }
                        }
                    });
        }
        ICoreManagerBase.getCore(IConfigCore.class).
                requestConfig(refundReasonConfig);
        // Radar avatars are loaded last, through the same steps.
        loadRadarConfig();
    }

    private void loadRadarConfig() {

        radarAvaterConfig = ICoreManagerBase.getCore(IConfigCore.class).
                getConfig(RadarAvaterConfig.class);
        if (radarAvaterConfig == null) {
            radarAvaterConfig = ICoreManagerBase.getCore(IConfigCore.class).
                    obtainConfig(RadarAvaterConfig.class);
            radarAvaterConfig.setConfigListener(new ConfigListener() {
                        @Override
                        public void onUpdate(Config config) {
                            if (config != null && config instanceof RadarAvaterConfig) {
                                radarAvaterConfig = (RadarAvaterConfig) config;
                                YLog.info("RefundPhoneConfigCoreImpl", "onUpdate: " + radarAvaterConfig);
                            }
                        }
                    });
        }
        ICoreManagerBase.getCore(IConfigCore.class).
                requestConfig(radarAvaterConfig);
    }

    @Override
    public boolean isDiscount(boolean refresh) {
        boolean discountOn = false;
        if(discountParams!=null) {
            String discount = discountParams.get("discout");
            // With discountParams {"discout": "1"} this gives true. "0" or a missing key gives
            // false, and a null map skips this block and gives false.
            discountOn = TextUtils.equals(discount,"1");
        }
        // The value returned is taken before this refresh. The new request's reply only lands
        // later in onReceive.
        if(refresh){
            requestSettings();
        }
        return discountOn;
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        // Every ent protocol delivered to this client passes through here, and only the config
        // service id with the response URI is handled.
        if (ConfigProtocols.ConfigServiceIds.serviceId.equals(protocol.getMaxType())
                && ConfigProtocols.ConfigUris.responseUri.equals(protocol.getMinType())) {
            ConfigProtocols.ConfigResponse configResponse = (ConfigProtocols.ConfigResponse) protocol;
            // A nonzero result keeps the previous discountParams and sends no notification.
            // extraMap is not used.
            if (configResponse.result == 0) {
                discountParams = configResponse.settingsMap;
                // Listeners are told after the map is replaced, so an isDiscount call from the
                // callback sees the new value.
                notifyClients(IPlayTogetherClient.class,"onGetPayoneSetting");
            }
        }
    }

    private void requestSettings() {
        // A new request object is built on each call.
        sendEntRequest(new ConfigProtocols.ConfigRequest());
    }
}
