/*
 * Loads, shows and reports one interstitial ad at a time, taking each ad object from the ads
 * manager and passing its lifecycle callbacks on to one interstitials listener and to the ad
 * provider's reporting events. loadAd swaps in a fresh ad from createAd, attaches the callback
 * object, reports the request and only then starts the load. Show, the state queries and event
 * builders all act on whichever ad was created last. Closing an ad clears that reference, so
 * nothing is loaded or shown until loadAd runs again.
 */
package com.privotec.ttplugins.adproviders.interstitials

import android.app.Activity
import android.util.Log
import com.privotec.ttplugins.adproviders.TTPAdProviderInternal
import com.privotec.ttplugins.adproviders.TTPImpressionHandler
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsProvider
import org.json.JSONObject

open class AdmobInterstitialsProvider(serviceMap: TTPServiceManager.ServiceMap, private val mAdProvider: TTPAdProviderInternal) :
    TTPInterstitialsProvider {

    /**
     * Null means there is no ad to show: before the first load, after a close, or when createAd
     * returned null.
     */
    protected var mInterstitialAd: TTPInterstitialAd? = null

    protected var mInterstitialsListener: TTPInterstitialsListener? = null

    /**
     * The impression handler below is built from this value at construction, while
     * onILRDDataReceived reads its current value on each call.
     */
    protected var mAdType = TTPAdType.INTERSTITIALS

    protected var mImpressionHandler = TTPImpressionHandler(serviceMap, mAdType)

    protected var mActivity: Activity

    protected var mAdsManager: TTPAdsManager

    companion object {
        private const val TAG = "AdmobInterstitialsProvider"
    }

    init {
        // Both services are required, so the provider cannot be built if the service map lacks
        // them.
        mActivity = serviceMap.getService(TTPAppInfo::class.java).getActivity()
        mAdsManager = serviceMap.getService(TTPAdsManager::class.java)
    }

    /**
     * A subclass may return a different ad; a null result makes loadAd still send the request
     * event but load nothing.
     */
    open fun createAd(): TTPInterstitialAd? {
        return mAdsManager.getInterstitialAd()
    }

    override fun loadAd(key: String) {
        mInterstitialAd = createAd()
        // The callback object is attached before loading starts, so results of this load reach it.
        mInterstitialAd?.setAdListener(
            object : TTPInterstitialAdListener {
                override fun onLoaded(ad: TTPAd, cpmKeyword: Double?) {
                    // Success reports adapter info, then a ready event with the CPM keyword, then
                    // tells the app listener, matching the failure path's order.
                    mAdProvider.sendAdLoadedInfo(mAdType, ad.getAdapterResponseInfo())
                    mAdProvider.sendAdReadyEvent(true, getAdNetwork(), mAdType, ad, cpmKeyword)
                    mInterstitialsListener?.onAdLoaded(ad.getAdNetwork())
                }

                override fun onAdRevenueReceived(cpmKeyword: Double) {
                    Log.d(TAG, "onAdRevenueReceived:" + cpmKeyword)
                    mInterstitialsListener?.onAdRevenueReceived(cpmKeyword)
                }

                override fun onFailedToLoad(ad: TTPAd, errorMessage: String) {
                    Log.d(TAG, "onAdFailedToLoad:" + errorMessage)
                    mAdProvider.sendAdLoadedInfo(mAdType, ad.getAdapterResponseInfo())
                    // A failed load sends a not-ready event with no CPM keyword.
                    mAdProvider.sendAdReadyEvent(false, getAdNetwork(), mAdType, ad, null)
                    mInterstitialsListener?.onAdFailedToLoad(errorMessage, ad.getAdNetwork())
                }

                override fun onShowFailed(errorMessage: String) {
                    Log.d(TAG, "onAdFailedToShowFullScreenContent: $errorMessage")
                    mInterstitialsListener?.onAdFailedToShow(errorMessage)
                }

                override fun onShown(ad: TTPAd) {
                    Log.d(TAG, "onAdShowedFullScreenContent")
                    mInterstitialsListener?.onAdShown(ad.getAdNetwork())
                }

                override fun onClosed(ad: TTPAd) {
                    Log.d(TAG, "onAdDismissedFullScreenContent")
                    // After this, loaded() returns false and getAdNetwork falls back to the
                    // default network name.
                    mInterstitialAd = null
                    mInterstitialsListener?.onAdClosed(ad.getAdNetwork())
                }

                override fun onImpression(ad: TTPAd) {
                    Log.d(TAG, "onAdImpression")
                    mInterstitialsListener?.onAdImpression(ad.getAdNetwork())
                }

                override fun onClick(ad: TTPAd) {
                    Log.d(TAG, "onAdClicked")
                    mInterstitialsListener?.onAdClicked(ad.getAdNetwork())
                }

                override fun onAdRevenuePaid(ad: TTPAd, ilrdData: TTPILRDData) {
                    // Revenue data is passed to the listener in the impression handler's Unity
                    // parameter form, tagged with the ad's network.
                    mInterstitialsListener?.onILRD(
                        mImpressionHandler.createILRDParametersForUnity(
                            ilrdData, ad.getAdNetwork()
                        )
                    )
                }

                override fun onILRDDataReceived(ad: TTPAd, ilrdData: TTPILRDData) {
                    Log.d(TAG, "OnPaidEventListener::adValue=" + ilrdData.getRevenue())
                    if (mAdType == TTPAdType.INTERSTITIALS) {
                        // Per-impression revenue scaled to a CPM value for the next request
                        mAdsManager.setCpmKeywordForRequest(ilrdData.getRevenue() * 1000)
                    }
                    // The impression handler gets every revenue event, whatever the ad type.
                    mImpressionHandler.handleImpression(ad, ilrdData)
                }
            }
        )
        mAdProvider.sendAdRequestEvent(mAdType)
        mInterstitialAd?.loadAd(key)
    }

    override fun canShowWithoutInternetConnection(): Boolean {
        // Only these two exact, case-sensitive network names depend on connectivity; with no
        // current ad both comparisons are false. For example, "admob-ironsource" with no network
        // gives false, while any other name, or no ad, gives true.
        return if (mInterstitialAd?.getAdNetwork().equals(
                "admob-adcolony",
                false
            ) || mInterstitialAd?.getAdNetwork().equals("admob-ironsource", false)
        ) {
            TTPUtils.isNetworkAvailable(mActivity)
        } else true
    }

    override fun loaded(): Boolean {
        // Comparing with true turns a missing ad into false.
        return mInterstitialAd?.isLoaded() == true
    }

    override fun show(location: String) {
        // The location is stored before showing, so impression data from this show can use it.
        mImpressionHandler.setLocation(location)
        // With no current ad nothing is shown and no listener callback fires.
        mInterstitialAd?.show(mActivity)
    }

    override fun setListener(interstitialsListener: TTPInterstitialsListener?) {
        mInterstitialsListener = interstitialsListener
    }

    override fun getAdNetwork(): String {
        val network: String? = mInterstitialAd?.getAdNetwork()
        // Before the first load or after a close, the default network name is returned.
        return network ?: mAdsManager.getDefaultNetworkName()
    }

    override fun getAdShowEventParameters(): JSONObject? {
        return mImpressionHandler.getAdShowEventParameters(
            mInterstitialAd
        )
    }

    override fun createFirebaseAdImpressionEvent(): JSONObject? {
        // The network is null when no ad is currently held.
        return mImpressionHandler.createFirebaseCustomAdImpressionEvent(null, mInterstitialAd?.getAdNetwork())
    }
}
