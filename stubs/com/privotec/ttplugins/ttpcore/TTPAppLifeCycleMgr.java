// Stand-in for the host, TTPCore: relays the activity's resume and pause to the registered listeners.
package com.privotec.ttplugins.ttpcore;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener;

import java.util.ArrayList;
import java.util.List;

public class TTPAppLifeCycleMgr {
    private final List<AppLifeCycleOptionalListener> mListeners = new ArrayList<>();

    public TTPAppLifeCycleMgr(Activity activity) {
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                for (AppLifeCycleOptionalListener listener : mListeners) {
                    listener.onResume(TTPSessionMgr.SessionState.RESUMED);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                for (AppLifeCycleOptionalListener listener : mListeners) {
                    listener.onPaused();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void register(AppLifeCycleOptionalListener listener) {
        mListeners.add(listener);
    }
}
