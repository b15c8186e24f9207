/*
 * Starts ad mediation as a chain: Bigo Ads starts first when an app id is configured, and AdMob is
 * initialized only from Bigo's completion callback, or at once when Bigo is skipped. The listener
 * hears about it only once AdMob's own completion callback runs. The Bigo settings come from the
 * "additionalConfig" JSON, which is read once when the object is built. setMobileAsConfig works on
 * its own and adjusts AdMob's global request configuration.
 */
package com.privotec.adsmanager

import android.util.Log

import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPMediationProvider

import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.api.AdConfig

class TTPMediationProviderImpl(serviceMap: TTPServiceManager.ServiceMap) : TTPMediationProvider{
    private var mAppInfo = serviceMap.getService(TTPAppInfo::class.java)
    private var mAdditionalConfig = serviceMap.getService(TTPConfiguration::class.java).getConfiguration("additionalConfig")

    /**
     * The listener is always told true once AdMob finishes; this code never reports failure. If
     * Bigo's callback never fires, onInit is never reached.
     */
    override fun initializeMediation(listener: TTPMediationProvider.TTPMediationProviderListener) {
        // AdMob is initialized only after Bigo Ads has finished (or was skipped)
        initBigoAds {
            val context = mAppInfo.getActivity().applicationContext
            MobileAds.initialize(context) { initializationStatus: InitializationStatus ->
                val statusMap = initializationStatus.adapterStatusMap
                val combinedStatusString = StringBuilder()
                Log.d(TAG, "initAdmob: AdMob initialization complete")
                // Builds one line per adapter and skips entries with a null status, so the log
                // lists only the adapters that reported.
                for (adapterClass in statusMap.keys) {
                    val status = statusMap[adapterClass]
                    if (status != null) {
                        combinedStatusString.append("Adapter:").append(adapterClass).append(", status: ").append(status.description).append(" state: ").append(status.initializationState.toString()).append(" latency : ").append(status.latency).append('\n')
                    }
                }
                Log.d(TAG, "initAdmob: AdMob initialization complete. Adapter Statuses: $combinedStatusString")
                listener.onInit(true)
            }
        }
    }

    private fun initBigoAds(callback: () -> Unit) {
        // A missing key and an empty value both give "", which skips Bigo and goes straight to
        // AdMob.
        val bigoAppId = mAdditionalConfig.optString("bigoAppId", "")
        val bigoDebug = mAdditionalConfig.optBoolean("bigoDebug", false)
        if (bigoAppId.isEmpty()) {
            Log.d(TAG, "initBigoAds: bigoAppId is null or empty")
            callback.invoke()
            return
        }
        Log.d(TAG, "initBigoAds: bigoAppId=$bigoAppId")
        val config = AdConfig.Builder()
            .setAppId(bigoAppId)
            .setDebug(bigoDebug)
            .build()
        // Bigo gets the activity itself, while AdMob above gets the application context.
        BigoAdSdk.initialize(mAppInfo.getActivity(), config, {
            Log.d(TAG, "initBigoAds: finished")
            callback.invoke()
        })
    }

    /**
     * Always false, so app-open ads do not wait for mediation to finish initializing.
     */
    override fun appOpenShouldWaitForMedInit(): Boolean {
        return false
    }

    override fun setMobileAsConfig(tagForChildDirectedTreatment: Boolean, isUA: Boolean, testDevices: List<String>?) {
        // Starting from the current configuration through toBuilder keeps any other settings. Each
        // boolean picks the matching TRUE or FALSE constant, and testDevices is passed through
        // unchanged.
        val requestConfiguration = MobileAds.getRequestConfiguration()
            .toBuilder()
            .setTagForChildDirectedTreatment(if (tagForChildDirectedTreatment) RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE else RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
            .setTagForUnderAgeOfConsent(if (isUA) RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE else RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
            .setTestDeviceIds(testDevices)
            .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
    }

    companion object {
        private const val TAG = "TTPMediationProviderImpl"
    }
}
