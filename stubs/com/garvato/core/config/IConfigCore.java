// Stand-in for the host app's IConfigCore: the store of the server's config sets.
package com.garvato.core.config;

public interface IConfigCore {
    /** The instance held for this class; null until one is obtained. */
    <T extends BaseConfig> T getConfig(Class<T> type);

    /** The instance held for this class, made if there is none. */
    <T extends BaseConfig> T obtainConfig(Class<T> type);

    /** Fetches the config's values; its listener hears the answer. */
    void requestConfig(BaseConfig config);
}
