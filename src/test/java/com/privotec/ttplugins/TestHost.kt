/*
 * Shared fixture for the Robolectric tests. It builds a resumed RecordingActivity and a
 * TTPServiceManager.ServiceMap wired in the same order as ExampleHost, but with RecordingAnalytics
 * so tests can read the logged events back. The constructor arguments supply additionalConfig and
 * the rewarded AdMob key. Tests add optional services such as Billing, RemoteConfig or PopupMgr to
 * serviceMap afterwards and before building the plug-in under test. idle flushes main-looper work,
 * and setOnline sends the connectivity broadcast.
 */
package com.privotec.ttplugins

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import com.privotec.adsmanager.TTPForwardConsentImpl
import com.privotec.adsmanager.TTPMediationProviderImpl
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.TTPAppLifeCycleMgr
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdProvider
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdsManager
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPForwardConsent
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPMediationProvider
import com.privotec.ttplugins.ttpcore.standins.AdProviderStandIn
import com.privotec.ttplugins.ttpcore.standins.AdsManagerStandIn
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val AD_UNIT_ID = "ca-app-pub-1234567890123456/1234567890"

/** The app's activity, recording the rewarded interstitial events that it is handed. */
class RecordingActivity : Activity(), TTPRewardedInterstitialsDelegate {
    /**
     * Event names in call order. closeResult keeps only the payload of the last close.
     */
    val events = mutableListOf<String>()
    var closeResult: JSONObject? = null

    override fun adIsReady() { events.add("adIsReady") }
    override fun adIsNotReady() { events.add("adIsNotReady") }
    override fun onShown() { events.add("onShown") }
    override fun onShowFailed() { events.add("onShowFailed") }
    override fun onClosedWithResult(ilrdData: JSONObject?) {
        events.add("onClosedWithResult")
        closeResult = ilrdData
    }
}

/** Analytics double: keeps each event's name and parameters. */
class RecordingAnalytics : Analytics {
    /**
     * logEvent stores the name with its parameters. endLogEvent stores the name prefixed with
     * "end:", so named("end:x") finds ended events.
     */
    val events = mutableListOf<Pair<String, JSONObject?>>()

    override fun logEvent(targets: Long, eventName: String, eventParams: JSONObject?, timed: Boolean, ttpInternal: Boolean) {
        events.add(eventName to eventParams)
    }

    override fun endLogEvent(eventName: String, eventParams: JSONObject?) {
        events.add("end:$eventName" to eventParams)
    }

    /**
     * Returns the parameters of events with exactly this name, in log order. The !! throws if such
     * an event was logged with null parameters.
     */
    fun named(eventName: String) = events.filter { it.first == eventName }.map { it.second!! }
}

/** Does the host's part as the start does: the activity and the service map with the plug-ins joined. */
class TestHost(additionalConfig: JSONObject = JSONObject(), rewardedKey: String? = AD_UNIT_ID) {
    /**
     * setup() leaves the activity resumed. The controller is kept so tests can pause and resume
     * it.
     */
    val activityController = Robolectric.buildActivity(RecordingActivity::class.java).setup()
    val activity: RecordingActivity = activityController.get()
    val analytics = RecordingAnalytics()
    val adsManager = AdsManagerStandIn()
    val serviceMap = TTPServiceManager.ServiceMap()
    val adProvider: AdProviderStandIn

    init {
        // rewardedKey is put as given. org.json's put with a null value removes the key, so a null
        // key leaves rewardedInterAdMobKey absent.
        val configuration = JSONObject().put("additionalConfig", additionalConfig)
            .put("rewardedInterstitials", JSONObject().put("rewardedInterAdMobKey", rewardedKey))
        serviceMap.addService(TTPAppInfo::class.java, TTPAppInfo(activity))
        serviceMap.addService(TTPConfiguration::class.java, TTPConfiguration(configuration))
        serviceMap.addService(TTPAppLifeCycleMgr::class.java, TTPAppLifeCycleMgr(activity))
        serviceMap.addService(Analytics::class.java, analytics)
        serviceMap.addService(TTPAdsManager::class.java, adsManager)
        serviceMap.addService(TTPMediationProvider::class.java, TTPMediationProviderImpl(serviceMap))
        serviceMap.addService(TTPForwardConsent::class.java, TTPForwardConsentImpl(serviceMap))
        // Assigned after the mediation and consent providers are in the map, and handed the same
        // map.
        adProvider = AdProviderStandIn(serviceMap)
        serviceMap.addService(TTPAdProvider::class.java, adProvider)
    }

    /**
     * Runs the main-looper tasks that are due now. Tasks posted with a delay need idleFor.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Sets the network up or down and sends the connectivity broadcast as Android does. */
    fun setOnline(online: Boolean) {
        val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Going online leaves the shadow's active network info unchanged, so setOnline(true) only
        // resends the broadcast.
        if (!online) {
            shadowOf(connectivityManager).setActiveNetworkInfo(null)
        }
        // Idling afterwards delivers the broadcast, and any work the receivers post, before
        // setOnline returns.
        activity.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        idle()
    }
}
