// Stand-in for the host app's BaseConfig: one named config set; an update parses the served values
// into its data and tells its listener.
package com.garvato.core.config;

import java.util.Map;

public abstract class BaseConfig implements Config {
    private ConfigListener listener;

    public abstract String getBssName();

    public abstract BssCode.MaxEnum getBssCode();

    public abstract Config.Data getConfigData();

    public void setConfigListener(ConfigListener listener) {
        this.listener = listener;
    }

    void update(Map<String, String> config, Map<String, String> ext) {
        getConfigData().parseConfig(config, ext);
        if (listener != null) {
            listener.onUpdate(this);
        }
    }
}
