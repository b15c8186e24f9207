// Stand-in for the host's ads manager: it makes AdMob interstitial ads, each request carrying the
// CPM keyword last set.
package com.privotec.ttplugins.ttpcore.standins;

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd;

public class AdsManagerStandIn implements TTPAdsManager {
    private Double mCpmKeyword;

    @Override
    public TTPInterstitialAd getInterstitialAd() {
        return new InterstitialAdStandIn(InterstitialAdStandIn.ADMOB, mCpmKeyword);
    }

    @Override
    public void setCpmKeywordForRequest(double cpmKeyword) {
        mCpmKeyword = cpmKeyword;
    }

    public Double getCpmKeywordForRequest() {
        return mCpmKeyword;
    }

    @Override
    public String getDefaultNetworkName() {
        return InterstitialAdStandIn.ADMOB;
    }
}
