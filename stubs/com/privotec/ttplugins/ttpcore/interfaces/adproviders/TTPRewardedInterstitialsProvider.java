// Stand-in for the host, TTPCore: a rewarded interstitials provider.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPRewardedInterstitialsProvider {
    void setListener(TTPRewardedInterstitialsListener listener);

    void loadAd(String key);

    boolean loaded();

    void show(String location);

    JSONObject getAdShowEventParameters();

    JSONObject createFirebaseAdImpressionEvent();
}
