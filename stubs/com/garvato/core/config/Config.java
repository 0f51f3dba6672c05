// Stand-in for the host app's Config: a config set, whose Data parses the server's key/value map.
package com.garvato.core.config;

import java.util.Map;

public interface Config {
    interface Data {
        void parseConfig(Map<String, String> config, Map<String, String> ext);
    }
}
