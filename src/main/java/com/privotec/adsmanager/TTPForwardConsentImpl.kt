/*
 * Passes one privacy choice to each bundled ad network SDK. setConsent picks exactly one branch:
 * the CCPA branch when the user is in a CCPA jurisdiction, otherwise the GDPR branch. In the GDPR
 * branch, each network setter updates its SDK and then reports the same values through
 * forwardConsentMode to the analytics service, and AdMob only gets that report. The CCPA branch
 * only sets SDK flags and sends no analytics events. Facebook is reached only through CCPA, and
 * InMobi only through GDPR.
 */
package com.privotec.adsmanager

import android.content.Context
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.facebook.ads.AdSettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.mediation.inmobi.InMobiConsent
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.IronSource
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPConsentData
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPForwardConsent
import com.unity3d.ads.metadata.MetaData
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle

import org.json.JSONException
import org.json.JSONObject

import sg.bigo.ads.BigoAdSdk
import sg.bigo.ads.ConsentOptions

class TTPForwardConsentImpl(serviceMap: TTPServiceManager.ServiceMap) : TTPForwardConsent {
    /**
     * This is resolved once at construction; the safe call in forwardConsentMode means that if the
     * lookup gave null, every consent event is skipped without error.
     */
    private var mAnalytics = serviceMap.getService(Analytics::class.java)

    /**
     * Only gotConsent reaches the CCPA branch; isUA, isInEU and the message version are used only
     * for GDPR.
     */
    override fun setConsent(context: Context, consentData: TTPConsentData) {
        Log.d(TAG, "setConsent::")

        if (consentData.isCcpaJurisdiction)
            setConsentCCPA(context, consentData.gotConsent())
        else
            setConsentGDPR(context, consentData.gotConsent(), consentData.isUA, consentData.isInEU, consentData.getVersion())
    }

    /**
     * In every setter below, isInEU changes no SDK value: it only travels to the analytics event
     * as isConsentRequired.
     */
    private fun setConsentGDPR(context: Context, gotConsent: Boolean, isUA: Boolean, isInEU : Boolean, gdprMessageVersion: String?) {
        Log.d(TAG, "setConsentGDPR:: ")
        setConsentApplovin(context, gotConsent, isUA, isInEU)
        setConsentIronSource(gotConsent, isUA, isInEU)
        setConsentVungle(gotConsent, isUA, gdprMessageVersion, isInEU)
        setConsentMintegral(context, gotConsent, isUA, isInEU)
        setConsentInMobi(gotConsent, isUA, isInEU)
        setConsentUnityAds(context, gotConsent, isUA, isInEU)
        setConsentDTExchange(gotConsent, gdprMessageVersion, isUA, isInEU)
        setConsentBigoAds(context, gotConsent, isUA, isInEU)
        // AdMob gets no SDK call from this class, only the analytics event tagged "admob".
        forwardConsentMode("admob", gotConsent, isUA, isInEU)
    }

    /**
     * Example: provider "vungle", gotConsent true, isUA false, isInEU true gives
     * {"adNetwork":"vungle","isConsentRequired":true,"isUnderAge":false,"requestPersonalizedAds":true}.
     * A JSONException drops only that one event, so later networks still get their calls.
     */
    private fun forwardConsentMode(provider: String, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        try {
            val options = JSONObject()
            options.put("adNetwork", provider)
            options.put("isConsentRequired", isInEU)
            options.put("isUnderAge", isUA)
            options.put("requestPersonalizedAds", gotConsent)

            mAnalytics?.logEvent(1L, "forwardConsentMode", options, false, true)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Unlike the GDPR path, none of these setters calls forwardConsentMode.
     */
    private fun setConsentCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentCCPA:: ")
        setConsentAppLovinCCPA(context, gotConsent)
        setConsentFacebookCCPA(gotConsent)
        setConsentIronSourceCCPA(gotConsent)
        setConsentVungleCCPA(gotConsent)
        setConsentMintegralCCPA(gotConsent, context)
        setConsentUnityAdsCCPA(context, gotConsent)
        setConsentDTExchangeCCPA(gotConsent)
        setConsentBigoAdsCCPA(context, gotConsent)
    }

    private fun setConsentApplovin(context: Context, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentApplovin gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + if (isUA) "YES" else "NO")
        AppLovinPrivacySettings.setHasUserConsent(gotConsent, context)
        // The under-age flag maps onto AppLovin's age-restricted user setting.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isUA, context)
        forwardConsentMode("applovin", gotConsent, isUA, isInEU)
    }

    private fun setConsentIronSource(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentIronSource gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + if (isUA) "YES" else "NO")
        IronSource.setConsent(gotConsent)
        forwardConsentMode("ironsource", gotConsent, isUA, isInEU)
    }

    private fun setConsentVungle(gotConsent: Boolean, isUA: Boolean, gdprMessageVersion: String?, isInEU: Boolean) {
        Log.d(TAG, "setConsentVungle gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + if (isUA) "YES" else "NO")
        // A null message version falls back to "1.0", the same default that the DT Exchange setter
        // uses.
        VungleConsent.updateConsentStatus(
            if (gotConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT,
            gdprMessageVersion ?: "1.0"
        )
        forwardConsentMode("vungle", gotConsent, isUA, isInEU)
    }

    private fun setConsentUnityAds(context: Context, gotConsent: Boolean, isUA : Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentUnityAds gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + if (isUA) "YES" else "NO")
        // Values set on MetaData are applied only by the commit() call below, so both steps are
        // needed.
        val metaData = MetaData(context)
        metaData["gdpr.consent"] = gotConsent
        metaData.commit()
        forwardConsentMode("unityads", gotConsent, isUA, isInEU)
    }

    private fun setConsentInMobi(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentInMobi gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + if (isUA) "YES" else "NO")
        val consentObject = JSONObject()
        try {
            // "gdpr" is always "1" here, even when isInEU is false. If a put throws, the partly
            // filled object is still passed to InMobi below.
            consentObject.put(InMobiSdk.IM_GDPR_CONSENT_AVAILABLE, gotConsent)
            consentObject.put("gdpr", "1")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        InMobiConsent.updateGDPRConsent(consentObject)
        forwardConsentMode("inmobi", gotConsent, isUA, isInEU)
    }

    private fun setConsentMintegral(context: Context, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentMintegral gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + if (isUA) "YES" else "NO")
        // Consent is passed to Mintegral as 1 and refusal as 0.
        MBridgeSDKFactory.getMBridgeSDK().setConsentStatus(context, if (gotConsent) 1 else 0)
        forwardConsentMode("mintegral", gotConsent, isUA, isInEU)
    }

    private fun setConsentDTExchange(gotConsent: Boolean, gdprMessageVersion: String?, isUA: Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentDTExchange gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO") + " gdprMessageVersion " + gdprMessageVersion)
        InneractiveAdManager.setGdprConsent(gotConsent)
        // A consent string is set only when consent is given; on refusal this call sets no string.
        if (gotConsent) {
            InneractiveAdManager.setGdprConsentString(gdprMessageVersion ?: "1.0")
        }
        forwardConsentMode("dtexchange", gotConsent, isUA, isInEU)
    }

    private fun setConsentBigoAds(context: Context, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean) {
        Log.d(TAG, "setConsentBigoAds gotConsent " + (if (gotConsent) "YES" else "NO") + " isUA " + (if (isUA) "YES" else "NO"))
        // The GDPR scope is chosen here; the CCPA setter sends the same flag under
        // ConsentOptions.CCPA.
        BigoAdSdk.setUserConsent(context, ConsentOptions.GDPR, gotConsent)
        forwardConsentMode("bigoads", gotConsent, isUA, isInEU)
    }

    private fun setConsentAppLovinCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentAppLovinCCPA gotConsent " + if (gotConsent) "YES" else "NO")
        // Here the flag is inverted: no consent means do-not-sell is true.
        AppLovinPrivacySettings.setDoNotSell(!gotConsent, context)
    }

    private fun setConsentFacebookCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentFacebookCCPA gotConsent " + if (gotConsent) "YES" else "NO")
        // Consent clears the data processing options with an empty array. Refusal sets "LDU" with
        // the two numeric arguments as given.
        if (gotConsent) {
            AdSettings.setDataProcessingOptions(arrayOf<String>())
        } else {
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 1, 1000)
        }
    }

    private fun setConsentIronSourceCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentIronSourceCCPA gotConsent " + if (gotConsent) "YES" else "NO")
        // The value is inverted as a string: consent gives "NO" and refusal gives "YES".
        IronSource.setMetaData("do_not_sell", if (gotConsent) "NO" else "YES")
    }

    private fun setConsentVungleCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + if (gotConsent) "YES" else "NO")
        Vungle.updateCCPAStatus(if (gotConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT)
    }

    private fun setConsentUnityAdsCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentUnityAdsCCPA gotConsent " + if (gotConsent) "YES" else "NO")
        val metaData = MetaData(context)
        // The CCPA path writes the "privacy.consent" key, not the "gdpr.consent" key that the GDPR
        // setter uses.
        metaData["privacy.consent"] = gotConsent
        metaData.commit()
    }

    private fun setConsentMintegralCCPA(gotConsent: Boolean, context: Context) {
        Log.d(TAG, "setConsentMintegralCCPA gotConsent " + if (gotConsent) "YES" else "NO")
        // Inverted: refusal sets do-not-track to true.
        MBridgeSDKFactory.getMBridgeSDK().setDoNotTrackStatus(context, !gotConsent)
    }

    private fun setConsentDTExchangeCCPA(gotConsent: Boolean) {
        // US Privacy string; the third character marks an opt-out of sale
        var ccpaString = "1YNN"
        // Only the third character differs between the two values: consent keeps "1YNN" and
        // refusal gives "1YYN".
        if (!gotConsent) {
            ccpaString = "1YYN"
        }

        Log.d(TAG, "setConsentDTExchangeCCPA gotConsent " + (if (gotConsent) "YES" else "NO") + " ccpaString " + ccpaString)
        InneractiveAdManager.setUSPrivacyString(ccpaString)
    }

    private fun setConsentBigoAdsCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentBigoAdsCCPA gotConsent " + if (gotConsent) "YES" else "NO")
        BigoAdSdk.setUserConsent(context, ConsentOptions.CCPA, gotConsent)
    }


    companion object {
        private const val TAG = "TTPForwardConsent"
    }
}
