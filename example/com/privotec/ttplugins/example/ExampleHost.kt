/*
 * Runs the whole plug-in stack once as a JUnit test under Robolectric and prints what each step
 * yields instead of asserting it. It builds one activity and a TTPServiceManager.ServiceMap,
 * registers the core services, the mediation and consent implementations and an AdProviderStandIn,
 * then drives consent, mediation, Facebook, AdMob interstitials and rewarded interstitials in that
 * order. Services go into the map before the plug-ins are built, since a plug-in may look them up
 * in its constructor, as TTPImpressionHandler does with Analytics. Work posted to the main looper
 * runs only when the shadow looper is idled, so each asynchronous step is followed by an idle
 * call.
 */
package com.privotec.ttplugins.example

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.applovin.sdk.AppLovinPrivacySettings
import com.facebook.ads.AdSettings
import com.facebook.appevents.AppEventsLogger
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.mediation.inmobi.InMobiConsent
import com.google.android.gms.ads.MobileAds
import com.ironsource.mediationsdk.IronSource
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.privotec.adsmanager.TTPForwardConsentImpl
import com.privotec.adsmanager.TTPMediationProviderImpl
import com.privotec.ttplugins.adproviders.interstitials.AdmobInterstitialsProvider
import com.privotec.ttplugins.tt_plugins_facebook.TTPFacebookImpl
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsImpl
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.common.TTPConsentData
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPForwardConsent
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsListener
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPMediationProvider
import com.privotec.ttplugins.ttpcore.standins.AdProviderStandIn
import com.privotec.ttplugins.ttpcore.standins.AdsManagerStandIn
import com.privotec.ttplugins.ttpcore.standins.AnalyticsStandIn
import com.unity3d.ads.metadata.MetaData
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions
import java.time.Duration

/**
 * The start: does the host's part, that of TTPCore inside an Android app, and runs each plug-in
 * job once, printing what comes back. Robolectric is the Android host and starts it through JUnit:
 * mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    /**
     * The activity is also the rewarded interstitials delegate, because
     * TTPNativeRewardedInterstitialsDelegate forwards events only to an activity that implements
     * the interface. Each callback prints its name, and onClosedWithResult also prints the close
     * JSON or null.
     */
    class ExampleActivity : Activity(), TTPRewardedInterstitialsDelegate {
        override fun adIsReady() = println("activity: adIsReady")
        override fun adIsNotReady() = println("activity: adIsNotReady")
        override fun onShown() = println("activity: onShown")
        override fun onClosedWithResult(ilrdData: JSONObject?) = println("activity: onClosedWithResult $ilrdData")
        override fun onShowFailed() = println("activity: onShowFailed")
    }

    /**
     * Shadow of the main looper. Posted tasks run when run() calls idle, and delayed ones run when
     * idleFor moves the clock past their time.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun run() {
        // Sends android.util.Log output to stdout, so library logs appear between the printed
        // results.
        ShadowLog.stream = System.out
        println("== 1. The host builds its activity and the service map")
        // setup() moves the activity through create, start and resume, so it is already resumed
        // when the lifecycle manager and plug-ins receive it.
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        // additionalConfig holds the Bigo app id and debug flag that mediation start reads.
        // rewardedInterstitials holds the AdMob key that the rewarded plug-in loads from.
        val configuration = JSONObject()
            .put("additionalConfig", JSONObject().put("bigoAppId", "10182906").put("bigoDebug", true))
            .put("rewardedInterstitials", JSONObject().put("rewardedInterAdMobKey", AD_UNIT_ID))
        // Each service is registered under its interface class. The mediation and consent
        // implementations and AdProviderStandIn are given the map itself so they can look up the
        // other services.
        val serviceMap = TTPServiceManager.ServiceMap()
        serviceMap.addService(TTPAppInfo::class.java, TTPAppInfo(activity))
        serviceMap.addService(TTPConfiguration::class.java, TTPConfiguration(configuration))
        serviceMap.addService(TTPAppLifeCycleMgr::class.java, TTPAppLifeCycleMgr(activity))
        serviceMap.addService(Analytics::class.java, AnalyticsStandIn())
        val adsManager = AdsManagerStandIn()
        serviceMap.addService(TTPAdsManager::class.java, adsManager)
        serviceMap.addService(TTPMediationProvider::class.java, TTPMediationProviderImpl(serviceMap))
        serviceMap.addService(TTPForwardConsent::class.java, TTPForwardConsentImpl(serviceMap))
        val adProvider = AdProviderStandIn(serviceMap)
        serviceMap.addService(TTPAdProvider::class.java, adProvider)

        println("== 2. Consent")
        // Consent is set twice. The first call is a GDPR case: consent given, isUA false, in the
        // EU, no CCPA, version 2.0. The second is a CCPA opt-out with no version. Each printout
        // reads the stored value back from every network SDK.
        val forwardConsent = serviceMap.getService(TTPForwardConsent::class.java)
        forwardConsent.setConsent(activity, TTPConsentData(true, false, true, false, "2.0"))
        println("GDPR: AppLovin consent=${AppLovinPrivacySettings.hasUserConsent()} ageRestricted=${AppLovinPrivacySettings.isAgeRestrictedUser()}" +
            ", ironSource=${IronSource.getConsent()}, Vungle=${VungleConsent.getConsentStatus()} ${VungleConsent.getConsentMessageVersion()}" +
            ", Mintegral=${MBridgeSDKFactory.getMBridgeSDK().consentStatus}, InMobi=${InMobiConsent.getConsentObject()}" +
            ", Unity gdpr.consent=${MetaData.getCommitted("gdpr.consent")}" +
            ", DT Exchange=${InneractiveAdManager.getGdprConsent()} ${InneractiveAdManager.getGdprConsentString()}" +
            ", Bigo=${BigoAdSdk.getUserConsent(ConsentOptions.GDPR)}")
        // TTPForwardConsentImplTest shows that a CCPA call changes only the do-not-sell values and
        // keeps the GDPR ones from the call before.
        forwardConsent.setConsent(activity, TTPConsentData(false, false, false, true, null))
        println("CCPA opt-out: AppLovin doNotSell=${AppLovinPrivacySettings.isDoNotSell()}" +
            ", Facebook=${AdSettings.getDataProcessingOptions().toList()} ${AdSettings.getCountry()} ${AdSettings.getState()}" +
            ", ironSource do_not_sell=${IronSource.getMetaData("do_not_sell")}, Vungle=${Vungle.getCCPAStatus()}" +
            ", Mintegral doNotTrack=${MBridgeSDKFactory.getMBridgeSDK().doNotTrackStatus}" +
            ", Unity privacy.consent=${MetaData.getCommitted("privacy.consent")}" +
            ", DT Exchange=${InneractiveAdManager.getUSPrivacyString()}, Bigo=${BigoAdSdk.getUserConsent(ConsentOptions.CCPA)}")

        println("== 3. Mediation")
        // AdMob's start finishes only after the looper is idled, as TTPMediationProviderImplTest
        // shows for MobileAds. Without the idle, isMediationInitiated would be printed too early.
        adProvider.startMediation()
        mainLooper.idle()
        println("mediation initiated: ${adProvider.isMediationInitiated}")
        // The arguments are the child-directed flag, the under-age flag and the test device ids.
        // Other fields of the request configuration stay as they were.
        serviceMap.getService(TTPMediationProvider::class.java).setMobileAsConfig(false, false, listOf("TEST-DEVICE-1"))
        println("request configuration: ${MobileAds.getRequestConfiguration()}")

        println("== 4. Facebook")
        // Building TTPFacebookImpl is the whole step, because it logs ttpFacebookInstalled on
        // creation. The instance is not kept.
        TTPFacebookImpl(serviceMap, null)
        println("Facebook events: ${AppEventsLogger.getLoggedEvents()}")

        println("== 5. Interstitials")
        // The first load uses an invalid unit id and reports onAdFailedToLoad. The second loads.
        // Once idled, show then produces shown, impression, ILRD with location level_end, and
        // closed.
        val interstitials = AdmobInterstitialsProvider(serviceMap, adProvider)
        interstitials.setListener(PrintingInterstitialsListener())
        interstitials.loadAd("not-an-ad-unit")
        mainLooper.idle()
        interstitials.loadAd(AD_UNIT_ID)
        mainLooper.idle()
        interstitials.show("level_end")
        mainLooper.idle()
        // Show sets the CPM keyword for the next request. The interstitials test expects 1.5 for
        // an ILRD revenue of 0.0015.
        println("next request's CPM keyword: ${adsManager.cpmKeywordForRequest}")

        println("== 6. Rewarded interstitials")
        // The rewarded plug-in sends no ad request until a connectivity broadcast arrives, so the
        // broadcast is sent by hand. Mediation already started in step 3.
        val rewardedInterstitials = TTPRewardedInterstitialsImpl(serviceMap, null)
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        mainLooper.idle()
        println("isReady: ${rewardedInterstitials.isReady(false)}")
        // show returns true when the cached ad is shown. The delegate output above it shows
        // adIsNotReady and onShown, and onClosedWithResult follows after idling.
        println("show: ${rewardedInterstitials.show("shop", false)}")
        mainLooper.idle()
        // The next ad loads a second after the close.
        mainLooper.idleFor(Duration.ofSeconds(1))
        // Prints the unforced and forced answers after a no-ads purchase. With a paid Billing, the
        // test expects false and true.
        rewardedInterstitials.noAdsPurchased(true)
        println("after a no-ads purchase: isReady=${rewardedInterstitials.isReady(false)}, forced=${rewardedInterstitials.isReady(true)}")
        // disableAds from remote config stops further loading. The rewarded test sees no ad
        // request after it.
        rewardedInterstitials.onRemoteConfigReady(JSONObject().put("disableAds", true))
        println("service version: ${rewardedInterstitials.serviceVersion}")
    }

    /**
     * Prints every interstitial callback. onAdFailedToLoad prints only the message, not the
     * network.
     */
    private class PrintingInterstitialsListener : TTPInterstitialsListener {
        override fun onAdLoaded(adNetwork: String?) = println("interstitials: onAdLoaded $adNetwork")
        override fun onAdFailedToLoad(errorMessage: String?, adNetwork: String?) = println("interstitials: onAdFailedToLoad $errorMessage")
        override fun onAdRevenueReceived(cpmKeyword: Double) = println("interstitials: onAdRevenueReceived $cpmKeyword")
        override fun onAdShown(adNetwork: String?) = println("interstitials: onAdShown $adNetwork")
        override fun onAdFailedToShow(errorMessage: String?) = println("interstitials: onAdFailedToShow $errorMessage")
        override fun onAdImpression(adNetwork: String?) = println("interstitials: onAdImpression $adNetwork")
        override fun onAdClicked(adNetwork: String?) = println("interstitials: onAdClicked $adNetwork")
        override fun onAdClosed(adNetwork: String?) = println("interstitials: onAdClosed $adNetwork")
        override fun onILRD(ilrdParams: JSONObject?) = println("interstitials: onILRD $ilrdParams")
    }

    companion object {
        /**
         * The same value that TestHost defines. The interstitials test treats it as a valid unit
         * id and shorter ids as invalid.
         */
        private const val AD_UNIT_ID = "ca-app-pub-1234567890123456/1234567890"
    }
}
