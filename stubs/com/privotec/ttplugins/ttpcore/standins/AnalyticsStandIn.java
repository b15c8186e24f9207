// Stand-in for the host's Analytics service: it writes each event to the log.
package com.privotec.ttplugins.ttpcore.standins;

import android.util.Log;

import com.privotec.ttplugins.ttpcore.interfaces.Analytics;

import org.json.JSONObject;

public class AnalyticsStandIn implements Analytics {
    private static final String TAG = "Analytics";

    @Override
    public void logEvent(long targets, String eventName, JSONObject eventParams, boolean timed, boolean ttpInternal) {
        Log.d(TAG, "logEvent: " + eventName + " " + eventParams);
    }

    @Override
    public void endLogEvent(String eventName, JSONObject eventParams) {
        Log.d(TAG, "endLogEvent: " + eventName + " " + eventParams);
    }
}
