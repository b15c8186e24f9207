// Stand-in for Facebook's App Events logger: it keeps the names of the events it logged.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    private static final List<String> sLoggedEvents = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        Log.d("AppEventsLogger", "logEvent: " + eventName);
        sLoggedEvents.add(eventName);
    }

    public static List<String> getLoggedEvents() {
        return sLoggedEvents;
    }
}
