// Stand-in for the host app's implementation of IConfigCore. Its server answers nothing by itself:
// serve(values) plays it, updating every config set obtained so far (and any requested later).
package com.garvato.core.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ConfigCore implements IConfigCore {
    private final Map<Class<?>, BaseConfig> configs = new HashMap<>();
    private Map<String, String> served;

    @Override
    public <T extends BaseConfig> T getConfig(Class<T> type) {
        return type.cast(configs.get(type));
    }

    @Override
    public <T extends BaseConfig> T obtainConfig(Class<T> type) {
        if (!configs.containsKey(type)) {
            try {
                configs.put(type, type.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create " + type, e);
            }
        }
        return getConfig(type);
    }

    @Override
    public void requestConfig(BaseConfig config) {
        if (config != null && served != null) {
            config.update(served, new HashMap<>());
        }
    }

    /** The server's config values arrive. */
    public void serve(Map<String, String> values) {
        served = values;
        for (BaseConfig config : new ArrayList<>(configs.values())) {
            requestConfig(config);
        }
    }
}
