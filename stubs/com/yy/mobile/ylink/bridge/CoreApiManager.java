// Stand-in for the host app's CoreApiManager: the host's bridge APIs by interface (null for one
// the host does not offer).
package com.yy.mobile.ylink.bridge;

import java.util.HashMap;
import java.util.Map;

public class CoreApiManager {
    private static final CoreApiManager instance = new CoreApiManager();
    private final Map<Class<?>, Object> apis = new HashMap<>();

    public static CoreApiManager getInstance() {
        return instance;
    }

    /** The host offers api under its interface. */
    public <T> void registerApi(Class<T> type, T api) {
        apis.put(type, api);
    }

    public <T> T getApi(Class<T> type) {
        return type.cast(apis.get(type));
    }
}
