// Stand-in for the host's AdMob rewarded interstitials provider. It loads and shows as
// InterstitialAdStandIn does, and reports the earned reward before the ad closes.
package com.privotec.ttplugins.ttpcore.standins;

import com.privotec.ttplugins.adproviders.TTPImpressionHandler;
import com.privotec.ttplugins.ttpcore.TTPServiceManager;
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsListener;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsProvider;

import org.json.JSONObject;

public class RewardedInterstitialsProviderStandIn implements TTPRewardedInterstitialsProvider {
    private static final int REWARD_AMOUNT = 1;
    private static final String REWARD_ITEM = "reward";

    private final TTPServiceManager.ServiceMap mServiceMap;
    private final TTPImpressionHandler mImpressionHandler;
    private TTPRewardedInterstitialsListener mListener;
    private InterstitialAdStandIn mAd;

    public RewardedInterstitialsProviderStandIn(TTPServiceManager.ServiceMap serviceMap) {
        mServiceMap = serviceMap;
        mImpressionHandler = new TTPImpressionHandler(serviceMap, TTPAdType.REWARDED_INTERSTITIALS);
    }

    @Override
    public void setListener(TTPRewardedInterstitialsListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd(String key) {
        mAd = new InterstitialAdStandIn(InterstitialAdStandIn.ADMOB, null);
        mAd.setAdListener(new TTPInterstitialAdListener() {
            @Override
            public void onLoaded(TTPAd ad, Double cpmKeyword) {
                mListener.onAdLoaded(ad.getAdNetwork());
            }

            @Override
            public void onFailedToLoad(TTPAd ad, String errorMessage) {
                mListener.onAdFailedToLoad(ad.getAdNetwork(), errorMessage);
            }

            @Override
            public void onAdRevenueReceived(double cpmKeyword) {
            }

            @Override
            public void onShown(TTPAd ad) {
                mListener.onAdShown(ad.getAdNetwork());
            }

            @Override
            public void onShowFailed(String errorMessage) {
                mListener.onAdFailedToShow(errorMessage);
            }

            @Override
            public void onImpression(TTPAd ad) {
                mListener.onAdImpression(ad.getAdNetwork());
            }

            @Override
            public void onClick(TTPAd ad) {
                mListener.onAdClicked(ad.getAdNetwork());
            }

            @Override
            public void onClosed(TTPAd ad) {
                mListener.onUserEarnedReward(REWARD_AMOUNT, REWARD_ITEM, ad.getAdNetwork());
                mListener.onAdClosed(ad.getAdNetwork());
            }

            @Override
            public void onAdRevenuePaid(TTPAd ad, TTPILRDData ilrdData) {
                mListener.onILRD(mImpressionHandler.createILRDParametersForUnity(ilrdData, ad.getAdNetwork()));
            }

            @Override
            public void onILRDDataReceived(TTPAd ad, TTPILRDData ilrdData) {
                mImpressionHandler.handleImpression(ad, ilrdData);
            }
        });
        mAd.loadAd(key);
    }

    @Override
    public boolean loaded() {
        return mAd != null && mAd.isLoaded();
    }

    @Override
    public void show(String location) {
        mImpressionHandler.setLocation(location);
        mAd.show(mServiceMap.getService(TTPAppInfo.class).getActivity());
    }

    @Override
    public JSONObject getAdShowEventParameters() {
        return mImpressionHandler.getAdShowEventParameters(mAd);
    }

    @Override
    public JSONObject createFirebaseAdImpressionEvent() {
        return mImpressionHandler.createFirebaseCustomAdImpressionEvent(null, InterstitialAdStandIn.ADMOB);
    }
}
