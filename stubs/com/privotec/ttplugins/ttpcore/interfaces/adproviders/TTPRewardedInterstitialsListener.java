// Stand-in for the host, TTPCore: the listener of a rewarded interstitials provider.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPRewardedInterstitialsListener {
    void onAdLoaded(String adNetwork);

    void onAdFailedToLoad(String adNetwork, String loadAdError);

    void onAdShown(String adNetwork);

    void onAdFailedToShow(String adError);

    void onAdImpression(String adNetwork);

    void onAdClicked(String adNetwork);

    void onILRD(JSONObject ilrdParams);

    void onUserEarnedReward(int rewardAmount, String rewardItem, String adNetwork);

    void onAdClosed(String adNetwork);
}
