/*
 * Checks AdmobInterstitialsProvider against a TestHost. Every load reports adRequest, adLoadedInfo
 * and adIsReady to Analytics, whether it succeeds or fails, and tells the listener loaded or
 * failedToLoad. A show runs the listener through shown, impression, ILRD and closed, sets the ads
 * manager's CPM keyword and leaves the provider unloaded. The listener records each callback as a
 * short string, and providerEvents keeps only Analytics events whose names start with "ad".
 */
package com.privotec.ttplugins.adproviders.interstitials

import com.privotec.ttplugins.AD_UNIT_ID
import com.privotec.ttplugins.TestHost
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialsListener
import com.privotec.ttplugins.ttpcore.standins.InterstitialAdStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdmobInterstitialsProviderTest {
    private val host = TestHost()
    private val events = mutableListOf<String>()
    private val provider = AdmobInterstitialsProvider(host.serviceMap, host.adProvider)

    init {
        provider.setListener(object : TTPInterstitialsListener {
            override fun onAdLoaded(adNetwork: String?) { events.add("loaded $adNetwork") }
            override fun onAdFailedToLoad(errorMessage: String?, adNetwork: String?) { events.add("failedToLoad $errorMessage") }
            override fun onAdRevenueReceived(cpmKeyword: Double) { events.add("revenue $cpmKeyword") }
            override fun onAdShown(adNetwork: String?) { events.add("shown") }
            override fun onAdFailedToShow(errorMessage: String?) { events.add("failedToShow") }
            override fun onAdImpression(adNetwork: String?) { events.add("impression") }
            override fun onAdClicked(adNetwork: String?) { events.add("clicked") }
            override fun onAdClosed(adNetwork: String?) { events.add("closed") }
            override fun onILRD(ilrdParams: JSONObject?) { events.add("ilrd $ilrdParams") }
        })
    }

    private fun providerEvents() = host.analytics.events.map { it.first }.filter { it.startsWith("ad") }

    @Test
    fun loadsAndShowsOneAd() {
        provider.loadAd(AD_UNIT_ID)
        host.idle()

        assertEquals(listOf("adRequest", "adLoadedInfo", "adIsReady"), providerEvents())
        assertTrue(host.analytics.named("adIsReady").single().getBoolean("isReady"))
        assertEquals(listOf("loaded admob"), events)
        assertTrue(provider.loaded())

        events.clear()
        provider.show("level_end")
        host.idle()

        // The ILRD location is the string passed to show. The revenue of 0.0015 becomes a CPM
        // keyword of 1.5, which is 0.0015 multiplied by 1000.
        assertEquals(listOf("shown", "impression",
            """ilrd {"adType":"INTERSTITIALS","adNetwork":"admob","location":"level_end","revenue":0.0015}""", "closed"), events)
        assertEquals(1.5, host.adsManager.cpmKeywordForRequest!!, 1e-9)
        assertFalse(provider.loaded())
    }

    @Test
    fun failedLoadReportsNotReady() {
        // An id that AdMob rejects still produces all three Analytics events, with isReady false,
        // and the listener gets the rejection message.
        provider.loadAd("ca-app-pub-123")
        host.idle()

        assertEquals(listOf("adRequest", "adLoadedInfo", "adIsReady"), providerEvents())
        assertFalse(host.analytics.named("adIsReady").single().getBoolean("isReady"))
        assertEquals(listOf("failedToLoad Invalid ad unit id: ca-app-pub-123"), events)
        assertFalse(provider.loaded())
    }

    @Test
    fun onlyIronSourceAndAdColonyAdsNeedTheNetworkToShow() {
        // The host is offline before the load, and the plain admob ad still counts as showable
        // without a connection.
        host.setOnline(false)
        provider.loadAd(AD_UNIT_ID)
        assertTrue(provider.canShowWithoutInternetConnection())

        // The subclass overrides createAd to return an InterstitialAdStandIn whose network is
        // admob-ironsource. The provider then reports that this ad needs a connection.
        val ironSourceProvider = object : AdmobInterstitialsProvider(host.serviceMap, host.adProvider) {
            override fun createAd(): TTPInterstitialAd = InterstitialAdStandIn("admob-ironsource", null)
        }
        ironSourceProvider.loadAd(AD_UNIT_ID)
        assertFalse(ironSourceProvider.canShowWithoutInternetConnection())
    }
}
