// Stand-in for the host, TTPCore: the ads manager, which makes the ads and keeps the next request's CPM keyword.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

public interface TTPAdsManager {
    TTPInterstitialAd getInterstitialAd();

    void setCpmKeywordForRequest(double cpmKeyword);

    String getDefaultNetworkName();
}
