/*
 * Exercises TTPRewardedInterstitialsImpl through TestHost, adding small Billing, RemoteConfig and
 * PopupMgr implementations to the service map before start builds the plug-in. An ad request,
 * counted by adRequest events, is made only after mediation has started and a connectivity
 * broadcast has arrived while the activity is resumed. The cases are the cache, show, reward and
 * reload cycle, a close without reward, failed loads, a no-ads purchase, remote keys and kill
 * switches, Unity messaging, going offline, pause and resume, and popup gating.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import com.privotec.ttplugins.AD_UNIT_ID
import com.privotec.ttplugins.TestHost
import com.privotec.ttplugins.ttpcore.enums.TTPsourceType
import com.privotec.ttplugins.ttpcore.interfaces.Billing
import com.privotec.ttplugins.ttpcore.interfaces.PopupMgr
import com.privotec.ttplugins.ttpcore.interfaces.RemoteConfig
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TTPRewardedInterstitialsImplTest {
    /**
     * Reports the no-ads item as already bought and ignores listener registration, so only the
     * initial query matters.
     */
    private class PaidBilling : Billing {
        override fun registerNoAdsItemPurchasedListener(listener: TTPNoAdsItemPurchased) {}
        override fun isNoAdsItemPurchased() = true
    }

    /**
     * Reports itself enabled and records the parameter names the plug-in subscribes to. It never
     * calls the listener, so tests push values through onRemoteConfigReady themselves.
     */
    private class EnabledRemoteConfig : RemoteConfig {
        val parameterNames = mutableListOf<String>()
        override fun isEnabled() = true
        override fun addListener(listener: RemoteConfig.Listener, vararg parameterNames: String) {
            this.parameterNames.addAll(parameterNames)
        }
    }

    /**
     * Answers shouldShow with a fixed value and records each callback with its source type,
     * location and network.
     */
    private class RecordingPopupMgr(val allowed: Boolean) : PopupMgr {
        val calls = mutableListOf<String>()
        override fun shouldShow(sourceType: TTPsourceType) = allowed
        override fun onRequestShow(sourceType: TTPsourceType) { calls.add("requestShow") }
        override fun onShow(sourceType: TTPsourceType, location: String?, adNetwork: String?) { calls.add("show $sourceType $location $adNetwork") }
        override fun onDidShow(sourceType: TTPsourceType) { calls.add("didShow") }
        override fun onShowFailed(sourceType: TTPsourceType) { calls.add("showFailed") }
        override fun onClose(sourceType: TTPsourceType) { calls.add("close $sourceType") }
    }

    private fun requests(host: TestHost) = host.analytics.named("adRequest").size

    /** Creates the plug-in, then the connectivity broadcast and mediation let it load. */
    private fun start(host: TestHost): TTPRewardedInterstitialsImpl {
        // The plug-in is built before the broadcast and mediation start, so it sees both.
        val rewardedInterstitials = TTPRewardedInterstitialsImpl(host.serviceMap, null)
        host.setOnline(true)
        host.adProvider.startMediation()
        host.idle()
        return rewardedInterstitials
    }

    @Test
    fun cachesShowsRewardsAndLoadsTheNextAdASecondLater() {
        val host = TestHost()
        val rewardedInterstitials = TTPRewardedInterstitialsImpl(host.serviceMap, null)
        host.adProvider.startMediation()
        host.idle()
        // Mediation alone makes no request, and the connectivity broadcast then makes exactly one.
        assertEquals(0, requests(host))
        host.setOnline(true)
        assertEquals(1, requests(host))
        assertTrue(rewardedInterstitials.isReady(false))

        assertTrue(rewardedInterstitials.show("shop", false))
        host.idle()

        // adIsNotReady arrives as soon as show is called, before onShown, and onClosedWithResult
        // comes after idling.
        assertEquals(listOf("adIsReady", "adIsNotReady", "onShown", "onClosedWithResult"), host.activity.events)
        val result = host.activity.closeResult!!
        assertTrue(result.getBoolean("shouldReward"))
        assertEquals(0.0015, result.getDouble("revenue"), 1e-9)
        assertEquals("shop", result.getString("location"))
        assertEquals(1, host.analytics.named("Rewarded Interstitials Reward Achieved").size)
        // The reload comes exactly one second after the close. At 999 ms there is still one
        // request, and at 1000 ms there are two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertEquals(1, requests(host))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(2, requests(host))
    }

    @Test
    fun closeWithoutRewardGivesShouldRewardFalse() {
        val host = TestHost()
        val rewardedInterstitials = TTPRewardedInterstitialsImpl(host.serviceMap, null)

        // The ad callbacks are called directly with no reward in between, so the close gives
        // shouldReward false and no reward event.
        rewardedInterstitials.onAdShown("admob")
        rewardedInterstitials.onAdClosed("admob")

        assertFalse(host.activity.closeResult!!.getBoolean("shouldReward"))
        assertTrue(host.analytics.named("Rewarded Interstitials Reward Achieved").isEmpty())
    }

    @Test
    fun failedLoadMakesItNotReady() {
        val host = TestHost(rewardedKey = "not-an-ad-unit")
        val rewardedInterstitials = start(host)

        // Only adIsNotReady reaches the activity. Even the forced isReady is false, because no ad
        // is cached.
        assertEquals(listOf("adIsNotReady"), host.activity.events)
        assertFalse(rewardedInterstitials.isReady(true))
    }

    @Test
    fun noAdsPurchaseBlocksIsReadyUnlessForced() {
        val host = TestHost()
        host.serviceMap.addService(Billing::class.java, PaidBilling())
        val rewardedInterstitials = start(host)

        // A bought no-ads item blocks isReady(false) and show, while isReady(true) still sees the
        // loaded ad.
        assertFalse(rewardedInterstitials.isReady(false))
        assertFalse(rewardedInterstitials.show("shop", false))
        assertTrue(rewardedInterstitials.isReady(true))
    }

    @Test
    fun remoteKeyReplacesTheLocalOneOnceRemoteConfigIsReady() {
        val host = TestHost(rewardedKey = "not-an-ad-unit")
        val remoteConfig = EnabledRemoteConfig()
        host.serviceMap.addService(RemoteConfig::class.java, remoteConfig)
        val rewardedInterstitials = start(host)
        // The plug-in subscribes to both keys. With RemoteConfig enabled it waits for remote
        // values instead of loading with the local key, so there is no request yet, not even a
        // failed one.
        assertEquals(setOf("rewardedInterAdMobKey", "disableAds"), remoteConfig.parameterNames.toSet())
        assertEquals(0, requests(host))

        rewardedInterstitials.onRemoteConfigReady(JSONObject().put("rewardedInterAdMobKey", AD_UNIT_ID))
        host.idle()

        assertTrue(rewardedInterstitials.isReady(false))
    }

    @Test
    fun disableAdsAnEmptyKeyOrDisableStopLoading() {
        // Three cases that must end with no request: disableAds true, an empty local key with no
        // remote key, and the remote key set to "disable".
        for ((localKey, parameters) in listOf(
            AD_UNIT_ID to JSONObject().put("disableAds", true),
            "" to JSONObject(),
            AD_UNIT_ID to JSONObject().put("rewardedInterAdMobKey", "disable"))) {
            val host = TestHost(rewardedKey = localKey)
            host.serviceMap.addService(RemoteConfig::class.java, EnabledRemoteConfig())
            val rewardedInterstitials = start(host)

            rewardedInterstitials.onRemoteConfigReady(parameters)
            host.idle()

            // The parameters' JSON is the assertion message, so a failure names its case.
            assertEquals("$parameters", 0, requests(host))
        }
    }

    @Test
    fun withAUnityMessengerTheEventsGoToUnity() {
        val host = TestHost()
        val messages = mutableListOf<String>()
        // With a TTPUnityMessenger registered, events go to Unity and the activity hears none.
        // Messages with empty data end in a space because of how they are recorded.
        host.serviceMap.addService(TTPUnityMessenger::class.java, object : TTPUnityMessenger {
            override fun unitySendMessage(message: String, data: String) { messages.add("$message $data") }
        })
        val rewardedInterstitials = start(host)
        rewardedInterstitials.show("shop", false)
        host.idle()

        assertEquals(listOf("OnRewardedInterstitialsAdIsReady ", "OnRewardedInterstitialsAdIsNotReady ",
            "OnRewardedInterstitialsShown "), messages.take(3))
        // The close result arrives as JSON text after the message name and its space.
        val closed = JSONObject(messages[3].removePrefix("OnRewardedInterstitialsClosed "))
        assertTrue(closed.getBoolean("shouldReward"))
        assertTrue(host.activity.events.isEmpty())
    }

    @Test
    fun offlineBroadcastMakesItNotReady() {
        val host = TestHost()
        val rewardedInterstitials = start(host)

        host.setOnline(false)

        // The offline broadcast turns a ready ad into a not-ready one and tells the activity.
        assertEquals(listOf("adIsReady", "adIsNotReady"), host.activity.events)
        assertFalse(rewardedInterstitials.isReady(false))
    }

    @Test
    fun pauseStopsAndResumeRestartsCaching() {
        val host = TestHost()
        val rewardedInterstitials = TTPRewardedInterstitialsImpl(host.serviceMap, null)
        host.setOnline(true)
        // The activity is paused before mediation starts, so no request is made until resume.
        host.activityController.pause()
        host.adProvider.startMediation()
        host.idle()
        assertEquals(0, requests(host))

        host.activityController.resume()
        host.idle()

        assertEquals(1, requests(host))
        assertTrue(rewardedInterstitials.isReady(false))
    }

    @Test
    fun popupManagerGatesAndFollowsTheShow() {
        val blocking = TestHost()
        blocking.serviceMap.addService(PopupMgr::class.java, RecordingPopupMgr(false))
        // When the popup manager answers shouldShow false, isReady(false) is false.
        assertFalse(start(blocking).isReady(false))

        val host = TestHost()
        val popupMgr = RecordingPopupMgr(true)
        host.serviceMap.addService(PopupMgr::class.java, popupMgr)
        val rewardedInterstitials = start(host)
        // popupShown reports a TTP_REWARDED_INTERSTITIAL_POPUP show with null location. The ad's
        // own requestShow, show, didShow and close follow it.
        rewardedInterstitials.popupShown()
        rewardedInterstitials.show("shop", false)
        host.idle()

        assertEquals(listOf("show TTP_REWARDED_INTERSTITIAL_POPUP null admob", "requestShow",
            "show TTP_REWARDED_INTERSTITIAL shop admob", "didShow", "close TTP_REWARDED_INTERSTITIAL"), popupMgr.calls)
        // The popup's rvInterPopupShown event is ended exactly once, with cancelled false, after
        // the ad is shown.
        assertFalse(host.analytics.named("end:rvInterPopupShown").single().getBoolean("cancelled"))
    }
}
