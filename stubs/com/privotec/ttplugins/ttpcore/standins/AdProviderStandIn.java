// Stand-in for the host's ad provider. It starts the TTPMediationProvider of the service map and,
// once that one reports success, counts mediation as initiated and runs the registered callbacks.
// It reports its ad type providers' requests and results as Analytics events.
package com.privotec.ttplugins.ttpcore.standins;

import android.util.Log;

import com.privotec.ttplugins.adproviders.TTPAdProviderInternal;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPMediationProvider;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AdProviderStandIn implements TTPAdProvider, TTPAdProviderInternal {
    private static final String TAG = "AdProviderStandIn";

    private final TTPServiceManager.ServiceMap mServiceMap;
    private final TTPRewardedInterstitialsProvider mRewardedInterstitialsProvider;
    private final List<Runnable> mCallbacks = new ArrayList<>();
    private boolean mMediationInitiated;

    public AdProviderStandIn(TTPServiceManager.ServiceMap serviceMap) {
        mServiceMap = serviceMap;
        mRewardedInterstitialsProvider = new RewardedInterstitialsProviderStandIn(serviceMap);
    }

    public void startMediation() {
        mServiceMap.getService(TTPMediationProvider.class).initializeMediation(success -> {
            Log.d(TAG, "onInit: " + success);
            if (success) {
                mMediationInitiated = true;
                List<Runnable> callbacks = new ArrayList<>(mCallbacks);
                mCallbacks.clear();
                for (Runnable callback : callbacks) {
                    callback.run();
                }
            }
        });
    }

    @Override
    public boolean isMediationInitiated() {
        return mMediationInitiated;
    }

    @Override
    public void register(Runnable callback) {
        mCallbacks.add(callback);
    }

    @Override
    public TTPRewardedInterstitialsProvider getRewardedInterstitialsProvider() {
        return mRewardedInterstitialsProvider;
    }

    @Override
    public void sendAdRequestEvent(TTPAdType adType) {
        sendEvent("adRequest", "adType", adType.name());
    }

    @Override
    public void sendAdLoadedInfo(TTPAdType adType, String adapterResponseInfo) {
        sendEvent("adLoadedInfo", "adType", adType.name(), "adapterResponseInfo", adapterResponseInfo);
    }

    @Override
    public void sendAdReadyEvent(boolean isReady, String adNetwork, TTPAdType adType, TTPAd ad, Double cpmKeyword) {
        sendEvent("adIsReady", "adType", adType.name(), "isReady", isReady, "adNetwork", adNetwork,
                "cpmKeyword", cpmKeyword);
    }

    private void sendEvent(String eventName, Object... namesAndValues) {
        Analytics analytics = mServiceMap.getService(Analytics.class);
        if (analytics == null) {
            return;
        }
        JSONObject eventParams = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                eventParams.put((String) namesAndValues[i], namesAndValues[i + 1]);
            }
        } catch (JSONException e) {
            Log.e(TAG, "sendEvent: " + eventName, e);
        }
        analytics.logEvent(1L, eventName, eventParams, false, true);
    }
}
