// Stand-in for the host, TTPCore: an interstitials provider.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPInterstitialsProvider {
    void loadAd(String key);

    boolean loaded();

    void show(String location);

    boolean canShowWithoutInternetConnection();

    void setListener(TTPInterstitialsListener interstitialsListener);

    String getAdNetwork();

    JSONObject getAdShowEventParameters();

    JSONObject createFirebaseAdImpressionEvent();
}
