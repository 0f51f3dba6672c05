// Stand-in for the host app's CoreFactory: the registry of cores by interface.
package com.garvato.core;

import java.util.HashMap;
import java.util.Map;

public class CoreFactory {
    private static final Map<Class<?>, Object> cores = new HashMap<>();

    public static <T> void registerCore(Class<T> api, T core) {
        cores.put(api, core);
    }

    public static <T> T getCore(Class<T> api) {
        return api.cast(cores.get(api));
    }

    static void clear() {
        cores.clear();
    }

    public static boolean hasCore(Class<?> api) {
        return cores.containsKey(api);
    }
}
