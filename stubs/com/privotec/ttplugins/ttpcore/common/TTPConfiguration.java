// Stand-in for the host, TTPCore: the configuration JSON, answered one named section at a time.
package com.privotec.ttplugins.ttpcore.common;

import org.json.JSONObject;

public class TTPConfiguration {
    private final JSONObject mConfiguration;

    public TTPConfiguration(JSONObject configuration) {
        mConfiguration = configuration;
    }

    public JSONObject getConfiguration(String name) {
        return mConfiguration.optJSONObject(name);
    }
}
