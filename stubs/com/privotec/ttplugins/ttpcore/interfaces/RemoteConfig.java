// Stand-in for the host, TTPCore: its remote configuration service.
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

public interface RemoteConfig {
    interface Listener {
        void onRemoteConfigReady(JSONObject parameters);
    }

    boolean isEnabled();

    void addListener(Listener listener, String... parameterNames);
}
