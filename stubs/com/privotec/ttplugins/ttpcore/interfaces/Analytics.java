// Stand-in for the host, TTPCore: its Analytics service.
package com.privotec.ttplugins.ttpcore.interfaces;

import org.json.JSONObject;

public interface Analytics {
    void logEvent(long targets, String eventName, JSONObject eventParams, boolean timed, boolean ttpInternal);

    void endLogEvent(String eventName, JSONObject eventParams);
}
