// Stand-in for the host, TTPCore: one interstitial ad.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import android.app.Activity;

public interface TTPInterstitialAd extends TTPAd {
    void setAdListener(TTPInterstitialAdListener listener);

    void loadAd(String key);

    boolean isLoaded();

    void show(Activity activity);
}
