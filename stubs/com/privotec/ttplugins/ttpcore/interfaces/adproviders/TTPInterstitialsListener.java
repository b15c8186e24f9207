// Stand-in for the host, TTPCore: the listener of an interstitials provider.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import org.json.JSONObject;

public interface TTPInterstitialsListener {
    void onAdLoaded(String adNetwork);

    void onAdFailedToLoad(String errorMessage, String adNetwork);

    void onAdRevenueReceived(double cpmKeyword);

    void onAdShown(String adNetwork);

    void onAdFailedToShow(String errorMessage);

    void onAdImpression(String adNetwork);

    void onAdClicked(String adNetwork);

    void onAdClosed(String adNetwork);

    void onILRD(JSONObject ilrdParams);
}
