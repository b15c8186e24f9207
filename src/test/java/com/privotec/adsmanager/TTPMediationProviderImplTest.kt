/*
 * Checks how TTPMediationProviderImpl starts the ad SDKs and sets AdMob's request configuration.
 * initializeMediation takes a callback whose argument is stored in initResult, so null means the
 * callback has not run yet. Bigo starts at once with the activity and its configuration when
 * additionalConfig has bigoAppId. MobileAds is initialised with the application context, and the
 * callback fires, only after the main looper is idled.
 */
package com.privotec.adsmanager

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.privotec.ttplugins.TestHost
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPMediationProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import sg.bigo.ads.BigoAdSdk

@RunWith(RobolectricTestRunner::class)
class TTPMediationProviderImplTest {
    /**
     * Null until the initializeMediation callback fires. Every test expects true after idling.
     */
    private var initResult: Boolean? = null

    private fun startMediation(host: TestHost) {
        host.serviceMap.getService(TTPMediationProvider::class.java).initializeMediation { initResult = it }
    }

    @Test
    fun bigoAdsStartsWithItsConfigurationBeforeAdMob() {
        val host = TestHost(JSONObject().put("bigoAppId", "10182906").put("bigoDebug", true))

        startMediation(host)

        assertSame(host.activity, BigoAdSdk.getInitializedContext())
        assertEquals("10182906", BigoAdSdk.getConfig().appId)
        assertEquals(true, BigoAdSdk.getConfig().isDebug)
        // Before idling, MobileAds has not received the application context, and initResult is
        // still null.
        assertNotSame(host.activity.applicationContext, MobileAds.getInitializedContext())
        assertNull(initResult)
        host.idle()
        assertSame(host.activity.applicationContext, MobileAds.getInitializedContext())
        assertEquals(true, initResult)
    }

    @Test
    fun withoutBigoAppIdOnlyAdMobStarts() {
        val host = TestHost()

        startMediation(host)
        host.idle()

        // Without bigoAppId, Bigo is never initialised with this activity.
        assertNotSame(host.activity, BigoAdSdk.getInitializedContext())
        assertSame(host.activity.applicationContext, MobileAds.getInitializedContext())
        assertEquals(true, initResult)
    }

    @Test
    fun setMobileAsConfigSetsTagsAndTestDevicesAndKeepsTheRest() {
        val host = TestHost()
        // A max content rating is set first. Its survival shows that setMobileAsConfig builds on
        // the current configuration instead of replacing it.
        MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder().setMaxAdContentRating("T").build())

        host.serviceMap.getService(TTPMediationProvider::class.java).setMobileAsConfig(true, false, listOf("DEVICE-1"))

        val configuration = MobileAds.getRequestConfiguration()
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.tagForChildDirectedTreatment)
        assertEquals(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE, configuration.tagForUnderAgeOfConsent)
        assertEquals(listOf("DEVICE-1"), configuration.testDeviceIds)
        assertEquals("T", configuration.maxAdContentRating)
    }
}
