/*
 * Loads one rewarded interstitial ad at a time through the ad provider, tracks its state in
 * mStatus, shows it on request and reports readiness, showing and closing to listeners. Loading
 * always goes through handleCaching, which runs from initAdmob, on resume, on connectivity change,
 * after remote config answers, one second after a close and thirty seconds after a failed load.
 * Provider callbacks move mStatus from Caching to Cached or back to NotCached, and from Showing
 * back to NotCached on close or show failure. mListeners holds the Unity or native delegate first
 * and this object second, so each broadcast reaches the game and then updates the popup manager
 * and notifier. Remote config, the no-ads purchase and network state each gate loading or showing.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android.TTPNativeRewardedInterstitialsDelegate
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity.TTPUnityRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.TTPSessionMgr
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPBreadCrumbs
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPUtils
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.AppsFlyer
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.ECPMService
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.PopupNotifier
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.RewardedInterstitials
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPRewardedInterstitialsProvider
import com.privotec.ttplugins.ttpcore.interfaces.delegates.AppLifeCycleOptionalListener
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPService
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "TTPRewardedInterImpl"
private const val CONFIG_NAME = "rewardedInterstitials"
private const val TEST_DEVICES = "testDevices"
private const val ADMOB_KEY = "rewardedInterAdMobKey"
private const val AD_TYPE = "REWARDED_INTERSTITIAL"
/**
 * Wait in milliseconds (30 seconds) before onAdFailedToLoad's retry calls handleCaching again.
 */
private const val CACHING_DELAY: Long = 30_000

/**
 * Remote config keys this class subscribes to; onRemoteConfigReady reads the ad key and the
 * disableAds flag.
 */
private val mRemoteParameters = arrayOf(ADMOB_KEY,
                                        "disableAds")

internal val mRemoteParametersSet: Set<String> = HashSet(listOf(*mRemoteParameters))

class TTPRewardedInterstitialsImpl(serviceMap: TTPServiceManager.ServiceMap, globalConfig: JSONObject?) :
    TTPService, RewardedInterstitials, RemoteConfig.Listener, TTPNoAdsItemPurchased,
    TTPRewardedInterstitialsDelegate, TTPRewardedInterstitialsListener {
    // Filled in the constructor from the global config's testDevices array; stays empty when that
    // array is absent.
    private val mTestDevices: MutableList<String> = ArrayList()

    // Ad unit key passed to loadAd; it starts from the local configuration and remote config may
    // replace it, while an empty or "disable" value switches ads off.
    private var mKey: String? = null
    // Read by handleCaching, show and isReady; only NotCached lets a new load start, so a load in
    // flight or an ad on screen is not replaced.
    private var mStatus = CachingAdStatus.NotCached
    private var mApplicationInBG = false
    // Paid-event data from onILRD, merged into the close result by dismissAds and then reset to an
    // empty object.
    private var mIlrdData = JSONObject()

    // Network, ad id and show location feed analytics fields; each falls back to a placeholder
    // text when null.
    private var mAdNetwork: String? = null
    private var mAdId: String? = null
    private var mLocation: String? = null
    // Counters for views and rewards over this object's life, reported as Times Per Session by
    // logAnalyticsForProvider.
    private var viewCounter = 0
    private var rewardCounter = 0

    private val mAdProvider : TTPAdProvider
    private val mRewardedInterstitialProvider: TTPRewardedInterstitialsProvider
    // Every broadcast loop walks these in insertion order: externalListener first, then this
    // object.
    private var mListeners: MutableList<TTPRewardedInterstitialsDelegate>
    // Cleared by remote config through disableAds or a blank-or-disable key; handleCaching starts
    // no load while false.
    private var mEnabled = true
    private val mPopupMgr: PopupMgr?
    private val mPopupNotifier: PopupNotifier?
    private val mEcpm: ECPMService?
    private val mAnalytics: Analytics?
    private val mAppsFlyer: AppsFlyer?
    private val mAppInfo: TTPAppInfo
    private val mSessionMgr: TTPSessionMgr?
    private var mConnected = false
    // Retry timer from onAdFailedToLoad; onPaused cancels it and a later failure replaces it.
    private var mTimer: Timer? = null
    private val externalListener: TTPRewardedInterstitialsDelegate
    // Makes isReady refuse unless force is passed; kept current by Billing through noAdsPurchased.
    private var mNoAdsPurchased = false
    // Set by onUserEarnedReward, cleared in onAdShown and after dismissAds has sent it as
    // shouldReward.
    private var mRewarded = false

    // True while an enabled remote config has not yet answered; handleCaching loads nothing until
    // onRemoteConfigReady clears it.
    private var mWaitForRemote = false

    init {
        Log.d(TAG, "RewardedInterstitials starts.")
        // TTPAppInfo, TTPAdProvider, TTPAppLifeCycleMgr and TTPConfiguration are used without null
        // checks, so those services must be registered before this object is built.
        mAppInfo = serviceMap.getService(TTPAppInfo::class.java)
        mPopupMgr = serviceMap.getService(PopupMgr::class.java)
        mPopupNotifier = serviceMap.getService(PopupNotifier::class.java)
        mEcpm = serviceMap.getService(ECPMService::class.java)
        mAnalytics = serviceMap.getService(Analytics::class.java)
        mAppsFlyer = serviceMap.getService(AppsFlyer::class.java)
        mSessionMgr = serviceMap.getService(TTPSessionMgr::class.java)
        mAdProvider = serviceMap.getService(TTPAdProvider::class.java)
        mRewardedInterstitialProvider = mAdProvider.rewardedInterstitialsProvider
        // Routes provider callbacks to the TTPRewardedInterstitialsListener methods at the end of
        // this class.
        mRewardedInterstitialProvider.setListener(this)
        val appLifeCycleMgr = serviceMap.getService(TTPAppLifeCycleMgr::class.java)
        appLifeCycleMgr.register(object : AppLifeCycleOptionalListener {
            // Returning to the foreground retries loading, since handleCaching does nothing while
            // the app is in the background.
            override fun onResume(sessionState: TTPSessionMgr.SessionState) {
                mApplicationInBG = false
                Log.d(TAG, "onResume")
                handleCaching()
            }

            // A pending retry is dropped in the background; onResume calls handleCaching in its
            // place.
            override fun onPaused() {
                mApplicationInBG = true
                if (mTimer != null) {
                    mTimer!!.cancel()
                }
                mTimer = null
            }
        })
        val remoteConfig: RemoteConfig? = serviceMap.getService(RemoteConfig::class.java)
        // Only an enabled remote config holds loading back; without one mWaitForRemote stays false
        // and loading may start at once.
        if (remoteConfig != null && remoteConfig.isEnabled) {
            mWaitForRemote = true
            remoteConfig.addListener(this, *mRemoteParametersSet.toTypedArray())
        }
        mListeners = ArrayList()
        // With a Unity messenger present, events go through the Unity delegate; otherwise they go
        // to the native delegate bound to the activity.
        val messenger: TTPUnityMessenger? = serviceMap.getService(TTPUnityMessenger::class.java)
        if (null != messenger) {
            externalListener = TTPUnityRewardedInterstitialsDelegate(messenger)
        } else {
            externalListener = TTPNativeRewardedInterstitialsDelegate(mAppInfo.activity)
        }
        mListeners.add(externalListener)
        mListeners.add(this)
        val billing: Billing? = serviceMap.getService(Billing::class.java)
        // The purchase flag is read once here and then kept current by the noAdsPurchased
        // callback.
        if (billing != null) {
            billing.registerNoAdsItemPurchasedListener(this)
            mNoAdsPurchased = billing.isNoAdsItemPurchased
        }
        val rewardedInterstitials: JSONObject? =
            serviceMap.getService(TTPConfiguration::class.java).getConfiguration(CONFIG_NAME)
        // The configuration must hold the rewardedInterstitials section or !! throws; a missing
        // key gives an empty string, which cacheAd treats as no key.
        mKey = rewardedInterstitials!!.optString(ADMOB_KEY)
        Log.v(TAG, "initRewardedInterstitialsService:key=" + mKey)
        val testDevices: JSONArray? = globalConfig?.optJSONArray(TEST_DEVICES)
        if (testDevices != null) {
            for (i in 0 until testDevices.length()) {
                val testDevice = testDevices.optString(i, null)
                if (testDevice != null) {
                    mTestDevices.add(testDevice)
                }
            }
        }
        mStatus = CachingAdStatus.NotCached
        mApplicationInBG = false
        val activity = mAppInfo.activity
        // On each connectivity change: when online with a loaded ad whose status is past
        // NotCached, readiness is announced again, otherwise a load is tried; when offline every
        // listener hears adIsNotReady.
        val receiver: BroadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                mConnected = TTPUtils.isNetworkAvailable(mAppInfo.activity)
                Log.d(TAG, "reachabilityChangedRV")
                if (mConnected) {
                    if (mRewardedInterstitialProvider.loaded() && mStatus != CachingAdStatus.NotCached) {
                        for (listener in mListeners) {
                            listener.adIsReady()
                        }
                    } else {
                        handleCaching()
                    }
                } else {
                    for (listener in mListeners) {
                        listener.adIsNotReady()
                    }
                }
            }
        }
        // The activity must be non-null here or !! throws during construction.
        activity!!.registerReceiver(receiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        // The first load waits for mediation to initialize.
        initAdmob()
    }

    private fun initAdmob() {
        Log.d(TAG, "initAdmob")
        // If mediation is already up caching starts now; otherwise the registered callback starts
        // it once the provider finishes initializing.
        if (mAdProvider.isMediationInitiated) {
            Log.d(TAG, "initAdmob::admobInitialized")
            handleCaching()
        } else {
            mAdProvider.register {
                Log.d(TAG, "initAdmob::admobInitialized")
                handleCaching()
            }
        }
    }

    // Starts a load only when every gate is open: foreground, connected, no ready ad, status
    // NotCached, remote config answered, ads enabled and mediation initialized. Example: after a
    // close, status is NotCached and loaded() is false, so with all flags set cacheAd runs; while
    // Caching or Showing nothing happens.
    private fun handleCaching() {
        Log.d(TAG, "handleCaching")
        // Snapshot taken under the lock and used for the NotCached check.
        val status = synchronized(this) { mStatus }

        if (!mApplicationInBG && mConnected && (!mRewardedInterstitialProvider.loaded() || mStatus != CachingAdStatus.Cached)) {
            if (status == CachingAdStatus.NotCached && !mWaitForRemote && mEnabled && mAdProvider.isMediationInitiated) {
                cacheAd()
            }
        }
    }

    private fun cacheAd() {
        Log.d(TAG, "cacheAd")
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl::cacheAd")
        // With a null or empty key the status stays NotCached and no request is sent.
        if (mKey != null && !mKey!!.isEmpty()) {
            // Caching is set before the request so that handleCaching calls during the load start
            // no second one.
            mStatus = CachingAdStatus.Caching
            sendAdRequestEvent()
            mRewardedInterstitialProvider.loadAd(mKey)
        } else {
            Log.d(TAG, "Missing rewardedInterstitials key - ad will not load")
        }
    }

    // Common end of an ad, reached from both a close and a failed show. It resets the status,
    // reports an earned reward, sends each listener the paid-event fields plus shouldReward, then
    // clears both so the next ad starts fresh.
    private fun dismissAds() {
        synchronized(this) {
            mStatus = CachingAdStatus.NotCached
        }
        if (mRewarded) {
            logAnalyticsForProvider(true)
        }
        val data = JSONObject()
        try {
            data.put("shouldReward", mRewarded)
            // Paid-event keys are copied in after shouldReward, so one object carries both.
            for (key in mIlrdData.keys()) {
                data.put(key, mIlrdData.get(key))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // This object is among the listeners, so its onClosedWithResult closes the popup and
        // resumes paused popups here.
        for (listener in mListeners) {
            listener.onClosedWithResult(data)
        }
        mIlrdData = JSONObject()
        logAdEvent("Rewarded Interstitials Complete View")
        mRewarded = false
        // The next load is tried one second later on the main thread, after the status is already
        // NotCached.
        Handler(Looper.getMainLooper()).postDelayed({
            handleCaching()
        }, 1000)
    }

    // Logged once for each load request that cacheAd sends.
    private fun sendAdRequestEvent() {
        try {
            val json = JSONObject()
            json.put("adType", AD_TYPE)
            mAnalytics?.logEvent(4L, "adRequest", json, false, true)
        } catch (e: JSONException) {
            Log.e(TAG,
                "failed to sendAdRequestEvent to log rewarded interstitial. exception -" + e)
            e.printStackTrace()
        }
    }

    private fun logAnalyticsForProvider(reward: Boolean) {
        val eventName =
            if (reward) "Rewarded Interstitials Reward Achieved" else "Rewarded Interstitials View"
        // Increments the view or reward counter and sends it as text capped at "10+": the third
        // reward sends "3", the tenth and later views send "10+".
        val perSession = if (reward) ++rewardCounter else ++viewCounter
        val perSessionStr = if (perSession >= 10) "10+" else perSession.toString()
        try {
            val json = JSONObject()
            json.put("adProvider", mAdNetwork ?: "admob-unknown")
            json.put("Times Per Session", perSessionStr)
            json.put("Unique Ad ID", mAdId ?: "NA")
            json.put("location", mLocation ?: "NA")
            mAnalytics?.logEvent(1L, eventName, json, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Log.d(TAG,
            "Log Analytics Event :: $eventName adProvider=" + mAdNetwork + " Times Per Session=" + perSessionStr)
    }

    // Sends two events per close: the completed view with location, and an adClosed event whose
    // click, eCPM and version fields hold fixed values.
    private fun logAdEvent(eventName: String?) {
        try {
            val eventJson = JSONObject()
            eventJson.put("adProvider", mAdNetwork ?: "admob-unknown")
            eventJson.put("Unique Ad ID", mAdId ?: "NA")
            eventJson.put("location", mLocation ?: "NA")
            mAnalytics?.logEvent(1L, eventName, eventJson, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        try {
            val json = JSONObject()
            json.put("adClicked", false)
            json.put("adEcpm", 0)
            json.put("adLeftApplication", false)
            json.put("adProvider", mAdNetwork ?: "admob-unknown")
            json.put("adProviderVersion", "NA")
            json.put("adSdkVersion", "NA")
            json.put("adType", AD_TYPE)
            json.put("adStatus", "NA")
            json.put("platform", "ANDROID")
            mAnalytics?.logEvent(2L, "adClosed", json, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    // Called with true from onAdLoaded and false from onAdFailedToLoad.
    private fun logAdIsReady(isReady: Boolean) {
        try {
            val eventJson = JSONObject()
            eventJson.put("adProvider", mAdNetwork ?: "admob-unknown")
            eventJson.put("Ad Is Ready", isReady)
            mAnalytics?.logEvent(1L, "Rewarded Interstitials Ad Is Ready", eventJson, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun startPopupEvent() {
        // Opens the rvInterPopupShown event that endPopupEvent later closes under the same name.
        mAnalytics?.logEvent(4L, "rvInterPopupShown", null, true, true)
    }

    // Called with false from show and with true from popupCancelled.
    private fun endPopupEvent(wasCancelled: Boolean) {
        try {
            val json = JSONObject()
            json.put("cancelled", wasCancelled)

            mAnalytics?.endLogEvent("rvInterPopupShown", json)
        } catch (e: JSONException) {
            Log.e(TAG, "failed to endPopupEvent. exception -" + e)
            e.printStackTrace()
        }
    }

    ///////////////////////////////////////////////////////////////////
    // RewardedInterstitials implementation
    ///////////////////////////////////////////////////////////////////
    override fun show(location: String?, force: Boolean): Boolean {
        // Returns false only when isReady fails; past that check it returns true even if the
        // status is no longer Cached, in which case listeners get onShowFailed and adIsNotReady
        // instead of a shown ad.
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterstitialsImpl:show:adNetwork=" + mAdNetwork + " location=" + location)
        Log.d(TAG, "show: $location")
        mLocation = location
        // Any open popup event is ended as not cancelled before the show attempt.
        endPopupEvent(false)
        if (!isReady(force)) {
            return false
        }
        mPopupMgr?.onRequestShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        if (mStatus != CachingAdStatus.Cached) {
            Log.e(TAG, "show:: isLoaded returned false")
            for (listener in mListeners) {
                listener.onShowFailed()
            }
            for (listener in mListeners) {
                listener.adIsNotReady()
            }
            return true
        }
        // The provider shows on the UI thread and onShown then pauses other popups; the status
        // becomes Showing on the calling thread right away, and onAdShown sets it again once the
        // ad is on screen.
        mAppInfo.activity.runOnUiThread {
            mRewardedInterstitialProvider.show(location)
            onShown()
        }
        synchronized(this) {
            mStatus = CachingAdStatus.Showing
        }
        // Listeners learn the ad is gone as soon as showing starts.
        for (listener in mListeners) {
            listener.adIsNotReady()
        }
        return true
    }

    override fun isReady(force: Boolean): Boolean {
        // All must hold: a cached ad, a network, the popup manager's approval when there is one,
        // and force or no no-ads purchase. Example: with no-ads bought, isReady(false) is false
        // while isReady(true) can be true.
        if (mStatus == CachingAdStatus.Cached && mConnected && (mPopupMgr == null || mPopupMgr.shouldShow(
                TTPsourceType.TTP_REWARDED_INTERSTITIAL)) && (force || !mNoAdsPurchased)) {
            return true
        }
        return false
    }

    override fun popupShown() {
         // Pairs with popupCancelled: the popup is reported under the popup source type, other
         // popups pause and the popup event opens.
         Log.d(TAG, "popupShown: ")
        if (mPopupMgr != null) {
            mPopupMgr.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP, mLocation,
                mAdNetwork ?: "admob-unknown")
        }
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.PAUSE,
            TTPRewardedInterstitialsImpl::class.simpleName)
        startPopupEvent()
    }

    override fun popupCancelled() {
        // Closes the popup source, resumes other popups and ends the popup event as cancelled.
        Log.d(TAG, "popupCancelled: ")
        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL_POPUP)
        }
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.RESUME,
            TTPRewardedInterstitialsImpl::class.simpleName)
        endPopupEvent(true)
    }

    ///////////////////////////////////////////////////////////////////
    // RemoteConfig.Listener
    ///////////////////////////////////////////////////////////////////
    override fun onRemoteConfigReady(parameters: JSONObject?) {
        Log.d(TAG, "onRemoteConfigReady:parameters=" + parameters)
        // A blank remote key keeps the current one. disableAds defaults to the negation of
        // mEnabled, so when absent mEnabled stays as it was; an empty or "disable" key forces ads
        // off. A null parameters object only clears the wait.
        if (parameters != null) {
            val key = parameters.optString(ADMOB_KEY)
            if (key != null && !key.isBlank()) {
                mKey = key
            }
            mEnabled = !parameters.optBoolean("disableAds", !mEnabled)
            if (mKey != null && (mKey!!.isEmpty() || mKey == "disable")) {
                mEnabled = false
            }
            if (!mEnabled) {
                Log.v(TAG, "disabling due to remote configuration")
            }
        }
        Log.v(TAG, "onRemoteConfigUpdate: key = $mKey")
        // Clearing the wait and calling handleCaching lets the first load start once remote config
        // has answered.
        mWaitForRemote = false
        handleCaching()
    }

    ///////////////////////////////////////////////////////////////////
    // TTPService implementation
    ///////////////////////////////////////////////////////////////////
    override fun getServiceVersion(): String {
        return TTPUtils.parseServiceVersion("4.7.0.650.1")
    }

    ///////////////////////////////////////////////////////////////////
    // TTPNoAdsItemPurchased implementation
    ///////////////////////////////////////////////////////////////////
    override fun noAdsPurchased(value: Boolean) {
        Log.d(TAG, "noAdsPurchased:value=" + value)
        // Only isReady reads this; a cached ad is kept but not shown without force.
        mNoAdsPurchased = value
    }

    ///////////////////////////////////////////////////////////////////
    // TTPRewardedInterstitialsDelegate implementation
    ///////////////////////////////////////////////////////////////////
    override fun adIsReady() {}

    // This object is in mListeners and so receives its own readiness broadcasts, which it ignores.
    override fun adIsNotReady() {}

    // Reports the rewarded interstitial as shown to the popup manager and pauses other popups;
    // show calls it on the UI thread, and onAdShown forwards onShown only to externalListener.
    override fun onShown() {
        if (mPopupMgr != null) {
            mPopupMgr.onShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL, mLocation,
                mAdNetwork ?: "admob-unknown")
        }
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.PAUSE,
            TTPRewardedInterstitialsImpl::class.simpleName)
    }

    // Reached through dismissAds' broadcast; the paid-event argument is not read here.
    override fun onClosedWithResult(ilrdData: JSONObject?) {
        if (mPopupMgr != null) {
            mPopupMgr.onClose(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        }
        mPopupNotifier?.requestPopupAction(PopupNotifier.Action.RESUME,
            TTPRewardedInterstitialsImpl::class.simpleName)
    }

    // Reached through show's broadcast when the status is no longer Cached.
    override fun onShowFailed() {
        if (mPopupMgr != null) {
            mPopupMgr.onShowFailed(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        }
    }

    ///////////////////////////////////////////////////////////////////
    // TTPRewardedInterstitialsListener implementation
    ///////////////////////////////////////////////////////////////////
    override fun onAdLoaded(adNetwork: String?) {
        // Stores the network for later analytics, marks the ad Cached and tells each listener it
        // is ready.
        mAdNetwork = adNetwork
        Log.d(TAG, ": onRewardedInterstitialAdLoaded:adNetwork=$mAdNetwork")
        TTPBreadCrumbs.writeBreadCrumb(
            "TTPRewardedInterstitialsImpl:onRewardedInterstitialAdLoaded:adNetwork=" + mAdNetwork)
        synchronized(this) {
            mStatus = CachingAdStatus.Cached
        }
        logAdIsReady(true)
        for (listener in mListeners) {
            listener.adIsReady()
        }
    }

    override fun onAdFailedToLoad(adNetwork: String?, loadAdError: String?) {
        Log.d(TAG, "onAdFailedToLoad: $loadAdError")
        TTPBreadCrumbs.writeBreadCrumb(
            "TTPRewardedInterstitialsImpl:onAdFailedToLoad:adNetwork=" + adNetwork +
             " error=" + loadAdError)
        // A failure returns the status to NotCached so the retry can load again.
        synchronized(this) {
            mStatus = CachingAdStatus.NotCached
        }
        logAdIsReady(false)
        for (listener in mListeners) {
            listener.adIsNotReady()
        }
        // The retry is scheduled only in the foreground; a background failure waits for onResume.
        // Any earlier timer is cancelled, so only the newest retry stays pending.
        if (!mApplicationInBG) {
            val handler: TimerTask = object : TimerTask() {
                override fun run() {
                    handleCaching()
                }
            }
            if (mTimer != null) {
                mTimer!!.cancel()
            }
            mTimer = Timer()
            // The task runs on the Timer's thread, not the main thread.
            mTimer!!.schedule(handler, CACHING_DELAY)
        }
    }

    override fun onAdShown(adNetwork: String?) {
        // Cleared at each display so a reward from an earlier ad does not carry over.
        mRewarded = false
        Log.d(TAG, "onAdShowedFullScreenContent")
        Log.v(TAG, "local log - adShow , params - " + mRewardedInterstitialProvider.getAdShowEventParameters())
        Log.v(TAG, "local log - custom_ad_impression params - " + mRewardedInterstitialProvider.createFirebaseAdImpressionEvent())
        TTPBreadCrumbs.writeBreadCrumb("TTPRewardedInterImpl:onAdShowedFullScreenContent:adNetwork=" + adNetwork)
        synchronized(this) {
            mStatus = CachingAdStatus.Showing
        }
        // Counts a view; only externalListener gets onShown here because this object's onShown
        // already ran from show.
        logAnalyticsForProvider(false)
        externalListener.onShown()
        if (mPopupMgr != null) {
            mPopupMgr.onDidShow(TTPsourceType.TTP_REWARDED_INTERSTITIAL)
        }
    }

    override fun onAdFailedToShow(adError: String?) {
        Log.d(TAG,
            "onAdFailedToShowFullScreenContent:adNetwork=" + mAdNetwork + "  code=" + adError)
        TTPBreadCrumbs.writeBreadCrumb(
            "TTPRewardedInterImpl:onAdFailedToShowFullScreenContent:"  +
            "adNetwork=" + mAdNetwork + " error=" + adError)
        // A failed show ends the ad like a close, so listeners get onClosedWithResult with
        // shouldReward taken from mRewarded.
        dismissAds()
    }

    override fun onAdClosed(adNetwork: String?) {
        Log.d(TAG,
            "onAdDismissedFullScreenContent: adNetwork=" + adNetwork + " mRewarded=" + mRewarded)
        TTPBreadCrumbs.writeBreadCrumb(
            "TTPRewardedInterImpl:onAdDismissedFullScreenContent:adNetwork=" + adNetwork +
            " mRewarded=" + mRewarded)
        // dismissAds reports whether onUserEarnedReward fired during this display.
        dismissAds()
    }

    override fun onAdImpression(adNetwork: String?) {
        Log.d(TAG, "onAdImpression: adNetwork=$adNetwork")
    }

    override fun onAdClicked(adNetwork: String?) {
        Log.d(TAG, "onAdClicked: adNetwork=$adNetwork")
    }

    override fun onILRD(ilrdParams: JSONObject?) {
        Log.d(TAG, "onPaidEvent: ")
        // A null payload becomes an empty object so dismissAds can walk its keys.
        mIlrdData = ilrdParams ?: JSONObject()
    }

    override fun onUserEarnedReward(rewardAmount: Int, rewardItem: String?, adNetwork: String?) {
        Log.d(TAG, "onRewarded: rewardItem=" + rewardItem + " amount=" + rewardAmount)
        TTPBreadCrumbs.writeBreadCrumb(
            "TTPRewardedInterImpl:onRewarded:adNetwork=" + mAdNetwork + " rewardItem=" + rewardItem +
            " amount=" + rewardAmount)
        // Only flags the reward; dismissAds reports and delivers it when the ad closes.
        mRewarded = true
    }
}
