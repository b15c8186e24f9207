/*
 * Checks that TTPForwardConsentImpl pushes a TTPConsentData into each ad network SDK and reports
 * it per network to Analytics. Each test uses a fresh TestHost, calls setConsent through the
 * service map, then reads the values back through the SDKs' static getters, which hold
 * process-wide state and not TestHost state. The cases are GDPR consent, a later GDPR opt-out
 * without a version, a CCPA opt-out after GDPR consent, and a CCPA opt-in.
 */
package com.privotec.adsmanager

import com.applovin.sdk.AppLovinPrivacySettings
import com.facebook.ads.AdSettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.mediation.inmobi.InMobiConsent
import com.ironsource.mediationsdk.IronSource
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.privotec.ttplugins.TestHost
import com.privotec.ttplugins.ttpcore.common.TTPConsentData
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPForwardConsent
import com.unity3d.ads.metadata.MetaData
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions

@RunWith(RobolectricTestRunner::class)
class TTPForwardConsentImplTest {
    private val host = TestHost()
    private val forwardConsent = host.serviceMap.getService(TTPForwardConsent::class.java)

    /**
     * The arguments are in the order TTPConsentData takes them: gotConsent, isUA, isInEU, isCcpa,
     * version.
     */
    private fun setConsent(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, isCcpa: Boolean, version: String?) {
        forwardConsent.setConsent(host.activity, TTPConsentData(gotConsent, isUA, isInEU, isCcpa, version))
    }

    @Test
    fun gdprConsentReachesEveryNetworkAndIsReportedPerNetwork() {
        // With isUA true, AppLovin is marked age restricted and every forwardConsentMode event has
        // isUnderAge true.
        setConsent(true, true, true, false, "3.1")

        assertTrue(AppLovinPrivacySettings.hasUserConsent())
        assertTrue(AppLovinPrivacySettings.isAgeRestrictedUser())
        assertTrue(IronSource.getConsent())
        assertEquals(Vungle.Consent.OPTED_IN, VungleConsent.getConsentStatus())
        assertEquals("3.1", VungleConsent.getConsentMessageVersion())
        assertEquals(1, MBridgeSDKFactory.getMBridgeSDK().consentStatus)
        assertEquals("""{"gdpr_consent_available":true,"gdpr":"1"}""", InMobiConsent.getConsentObject().toString())
        assertEquals(true, MetaData.getCommitted("gdpr.consent"))
        assertTrue(InneractiveAdManager.getGdprConsent())
        assertEquals("3.1", InneractiveAdManager.getGdprConsentString())
        assertEquals(true, BigoAdSdk.getUserConsent(ConsentOptions.GDPR))
        // One forwardConsentMode event per network, in this fixed order with admob last. Nine
        // entries means no network is skipped or reported twice.
        val events = host.analytics.named("forwardConsentMode")
        assertEquals(listOf("applovin", "ironsource", "vungle", "mintegral", "inmobi", "unityads", "dtexchange", "bigoads", "admob"),
            events.map { it.getString("adNetwork") })
        for (event in events) {
            assertTrue(event.getBoolean("isConsentRequired") && event.getBoolean("isUnderAge") && event.getBoolean("requestPersonalizedAds"))
        }
    }

    @Test
    fun gdprOptOutWithoutVersionUsesTheDefaultAndKeepsTheConsentString() {
        setConsent(true, false, true, false, "3.2")
        // The second call has gotConsent false and no version. Vungle falls back to version 1.0,
        // while DT Exchange keeps the 3.2 string from the first call.
        setConsent(false, false, false, false, null)

        assertEquals(Vungle.Consent.OPTED_OUT, VungleConsent.getConsentStatus())
        assertEquals("1.0", VungleConsent.getConsentMessageVersion())
        assertEquals(0, MBridgeSDKFactory.getMBridgeSDK().consentStatus)
        assertEquals(false, InneractiveAdManager.getGdprConsent())
        assertEquals("3.2", InneractiveAdManager.getGdprConsentString())
        assertEquals(false, host.analytics.named("forwardConsentMode").last().getBoolean("isConsentRequired"))
    }

    @Test
    fun ccpaOptOutSetsDoNotSellEverywhereWithoutGdprCallsOrEvents() {
        setConsent(true, false, true, false, "3.3")
        // Events from the first call are cleared, so the last assertion sees only what the CCPA
        // call logs, which is nothing.
        host.analytics.events.clear()

        // gotConsent is false with isCcpa true, so the opt-out values are expected. The later
        // checks show that isUA, isInEU and version 9.9 do not reach the GDPR settings.
        setConsent(false, true, true, true, "9.9")

        assertTrue(AppLovinPrivacySettings.isDoNotSell())
        assertArrayEquals(arrayOf("LDU"), AdSettings.getDataProcessingOptions())
        assertEquals(1, AdSettings.getCountry())
        assertEquals(1000, AdSettings.getState())
        assertEquals("YES", IronSource.getMetaData("do_not_sell"))
        assertEquals(Vungle.Consent.OPTED_OUT, Vungle.getCCPAStatus())
        assertTrue(MBridgeSDKFactory.getMBridgeSDK().doNotTrackStatus)
        assertEquals(false, MetaData.getCommitted("privacy.consent"))
        assertEquals("1YYN", InneractiveAdManager.getUSPrivacyString())
        assertEquals(false, BigoAdSdk.getUserConsent(ConsentOptions.CCPA))
        // The GDPR values of the first call stay.
        assertTrue(AppLovinPrivacySettings.hasUserConsent())
        assertEquals("3.3", VungleConsent.getConsentMessageVersion())
        assertEquals(true, BigoAdSdk.getUserConsent(ConsentOptions.GDPR))
        assertEquals(emptyList<Any>(), host.analytics.events)
    }

    @Test
    fun ccpaOptInClearsLimitedDataUseAndAllowsSale() {
        // A CCPA opt-in clears do-not-sell and leaves Facebook's processing options empty. The DT
        // Exchange string differs from the opt-out one only in its third character, 1YNN against
        // 1YYN.
        setConsent(true, false, false, true, null)

        assertEquals(false, AppLovinPrivacySettings.isDoNotSell())
        assertArrayEquals(arrayOf<String>(), AdSettings.getDataProcessingOptions())
        assertEquals("NO", IronSource.getMetaData("do_not_sell"))
        assertEquals(Vungle.Consent.OPTED_IN, Vungle.getCCPAStatus())
        assertEquals(false, MBridgeSDKFactory.getMBridgeSDK().doNotTrackStatus)
        assertEquals("1YNN", InneractiveAdManager.getUSPrivacyString())
    }
}
