// Stand-in for Google Mobile Ads (AdMob): it keeps the request configuration and the context it
// was started with, and reports the start as complete later on the main looper, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();
    private static Context sContext;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        sContext = context;
        AdapterStatus status = new AdapterStatus(AdapterStatus.State.READY, "Ready", 0);
        InitializationStatus initializationStatus =
                new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(), status));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(initializationStatus));
    }

    public static RequestConfiguration getRequestConfiguration() {
        return sRequestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        sRequestConfiguration = requestConfiguration;
    }

    public static Context getInitializedContext() {
        return sContext;
    }
}
