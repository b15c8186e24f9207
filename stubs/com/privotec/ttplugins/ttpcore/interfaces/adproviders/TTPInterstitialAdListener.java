// Stand-in for the host, TTPCore: the callbacks of one interstitial ad.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

public interface TTPInterstitialAdListener {
    void onLoaded(TTPAd ad, Double cpmKeyword);

    void onFailedToLoad(TTPAd ad, String errorMessage);

    void onAdRevenueReceived(double cpmKeyword);

    void onShown(TTPAd ad);

    void onShowFailed(String errorMessage);

    void onImpression(TTPAd ad);

    void onClick(TTPAd ad);

    void onClosed(TTPAd ad);

    void onAdRevenuePaid(TTPAd ad, TTPILRDData ilrdData);

    void onILRDDataReceived(TTPAd ad, TTPILRDData ilrdData);
}
