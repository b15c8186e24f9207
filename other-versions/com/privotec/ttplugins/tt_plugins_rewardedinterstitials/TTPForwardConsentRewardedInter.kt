/*
 * Pushes one user's privacy choice into each bundled ad-network SDK and logs what was sent.
 * setConsent is the entry point: it skips repeats of the last applied values, then takes either
 * the GDPR path or the CCPA path. The GDPR path calls one setter per network and reports each to
 * Analytics through forwardConsentMode; the CCPA path uses its own set of setters and reports
 * nothing. Mintegral accepts consent only once its plugin has loaded, so its setters park the
 * values in a PostponedMintegralConsentRewardedInter, and setDefferedMintegralConsent must be
 * called later to replay them. The Fyber setters are not reached from setConsent and are called
 * directly.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.content.Context
import android.util.Log

import com.applovin.sdk.AppLovinPrivacySettings
import com.facebook.ads.AdSettings
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter
import com.google.ads.mediation.inmobi.InMobiConsent
import com.ironsource.mediationsdk.IronSource
import com.mintegral.msdk.MIntegralSDK
import com.mintegral.msdk.out.MIntegralSDKFactory
import com.mopub.common.MoPub
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.unity3d.ads.metadata.MetaData
import com.vungle.mediation.VungleConsent
import com.vungle.warren.Vungle

import org.json.JSONException
import org.json.JSONObject

/**
 * Shared through instance; the repeat check in setConsent relies on mConsentMode and
 * mConsentSettings, so it only works when every caller uses that one object rather than
 * constructing new ones.
 */
class TTPForwardConsentRewardedInter {
    companion object {
        val instance = TTPForwardConsentRewardedInter()
        private const val TAG = "TTPForwardConsentRewardedInter"
    }
    /**
     * Mintegral consent waiting for the SDK to load; set when the status check fails, and cleared
     * once either Mintegral setter reaches the SDK.
     */
    private var mDefferedMintegralConsent: PostponedMintegralConsentRewardedInter? = null
    /**
     * Stays -1 until the first setConsent, then holds 1 for consent granted and 0 for consent
     * refused.
     */
    private var mConsentMode = -1
    /**
     * The last isUA, TCF string, isInEU and jurisdiction; list equality compares them element by
     * element, so the TCF string matches by content and null matches null.
     */
    private var mConsentSettings: List<Any?>? = null

    fun setConsent(context: Context, gotConsent: Boolean, isUA: Boolean, IABTCFString: String?, isInEU: Boolean, analytics: Analytics?, isCcpaJurisdiction: Boolean) {
        var consentMode = false
        val consentSettings = listOf(isUA, IABTCFString, isInEU, isCcpaJurisdiction)
        // The first call always applies consent because -1 means nothing has been applied yet.
        // Later calls return early only when gotConsent, isUA, isInEU, the jurisdiction and the
        // TCF string all match the last call.
        if (mConsentMode != -1) {
            if (mConsentMode == 1) {
                consentMode = true
            }
            // Example: an earlier call with gotConsent true, isUA false, TCF "abc", isInEU true
            // and no CCPA stored mode 1. A repeat of exactly that call turns consentMode true,
            // both checks match, and the method returns before touching any SDK.
            if (consentMode == gotConsent && consentSettings == mConsentSettings) {
                Log.d(TAG, "setConsent No need to set consent - consent has not changed.")
                return
            }
        }
        // The new value is stored before any SDK call, so an exception in one of the calls below
        // still blocks a retry with the same values.
        mConsentMode = if (gotConsent) 1 else 0
        mConsentSettings = consentSettings

        // Only one regime is applied per call; switching from GDPR to CCPA does not reset the
        // values the other path set earlier.
        if (isCcpaJurisdiction) {
            setConsentCCPA(context, gotConsent)
        } else {
            setConsentGDPR(context, gotConsent, isUA, IABTCFString, isInEU, analytics)
        }
    }

    /**
     * The calls are unguarded, so an exception from one SDK skips every network after it in this
     * order. AdMob gets no SDK call here, only the analytics event at the end.
     */
    private fun setConsentGDPR(context: Context, gotConsent: Boolean, isUA: Boolean, IABTCFString: String?, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentGDPR:: ")
        setConsentApplovin(context, gotConsent, isUA, isInEU, analytics)
        setConsentIronSource(gotConsent, isUA, isInEU, analytics)
        setConsentVungle(gotConsent, isUA, IABTCFString, isInEU, analytics)
        setConsentUnityAds(context, gotConsent, isUA, isInEU, analytics)
        setConsentMopub(gotConsent, isUA, isInEU, analytics)
        setConsentAddColony(gotConsent, isUA, IABTCFString, isInEU, analytics)
        setConsentInMobi(gotConsent, isUA, isInEU, analytics)
        setConsentMintegral(context, gotConsent, isUA, isInEU, analytics)
        forwardConsentMode(analytics, "admob", isUA, gotConsent, isInEU)
    }

    /**
     * Unlike the GDPR path, this sends no forwardConsentMode events and takes no analytics
     * parameter.
     */
    private fun setConsentCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentCCPA:: ")

        setConsentFacebookCCPA(gotConsent)
        setConsentAdColonyCCPA(gotConsent)
        setConsentIronSourceCCPA(gotConsent)
        setConsentVungleCCPA(gotConsent)
        setConsentUnityAdsCCPA(context, gotConsent)
        setConsentMintegralCCPA(gotConsent)
    }

    private fun setConsentApplovin(context: Context, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentApplovin gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        AppLovinPrivacySettings.setHasUserConsent(gotConsent, context)
        // isUA is passed as the age-restricted flag.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isUA, context)

        forwardConsentMode(analytics, "applovin", isUA, gotConsent, isInEU)
    }

    private fun setConsentIronSource(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentIronSource gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        IronSource.setConsent(gotConsent)
        forwardConsentMode(analytics, "ironsource", isUA, gotConsent, isInEU)
    }

    private fun setConsentVungle(gotConsent: Boolean, isUA: Boolean, IABTCFString: String?, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentVungle gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        // A null TCF string is replaced by "1.0", so the call always receives a non-null string.
        VungleConsent.updateConsentStatus(
            if (gotConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT,
            IABTCFString ?: "1.0"
        )
        forwardConsentMode(analytics, "vungle", isUA, gotConsent, isInEU)
    }

    private fun setConsentUnityAds(context: Context, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentUnityAds gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        // set stages the value and commit sends it; this path uses the key gdpr.consent, while the
        // CCPA path uses privacy.consent.
        MetaData(context).apply {
            set("gdpr.consent", gotConsent)
            commit()
        }
        forwardConsentMode(analytics, "unityads", isUA, gotConsent, isInEU)
    }

    private fun setConsentMopub(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentMopub gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        // When no personal information manager is returned, the consent call is skipped, but the
        // analytics event below still fires.
        MoPub.getPersonalInformationManager()?.apply {
            if (gotConsent) grantConsent() else revokeConsent()
        }
        forwardConsentMode(analytics, "mopub", isUA, gotConsent, isInEU)
    }

    private fun setConsentMintegral(context: Context, gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, analytics: Analytics?) {
        val sdk: MIntegralSDK = MIntegralSDKFactory.getMIntegralSDK()
        if (sdk.status == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegral gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
            val consent = if (gotConsent) 1
                    else 0
            // Consent is passed as the number 1 or 0 under the authority_all_info key.
            sdk.setUserPrivateInfoType(
                    context,
                    "authority_all_info",
                    consent
            )
            forwardConsentMode(analytics, "mintegral", isUA, gotConsent, isInEU)
            // Clearing here makes a later setDefferedMintegralConsent a no-op once consent has
            // reached the SDK.
            mDefferedMintegralConsent = null
        }
        else {
            // SDK not loaded yet; remember the consent for later
            mDefferedMintegralConsent = PostponedMintegralConsentRewardedInter(gotConsent, isUA, isInEU, false)
        }
    }

    /**
     * gotConsent is not given to AdColony on this path; only the TCF string and isInEU, as the
     * GDPR-required flag, are set. gotConsent reaches the analytics event only.
     */
    protected fun setConsentAddColony(gotConsent: Boolean, isUA: Boolean, IABTCFString: String?, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentAddColony gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        AdColonyMediationAdapter.getAppOptions().apply {
            // Without a TCF string an empty one is sent, so the steps that follow still run.
            setGDPRConsentString(IABTCFString ?: "")
            setGDPRRequired(isInEU)
        }
        forwardConsentMode(analytics, "adcolony", isUA, gotConsent, isInEU)
    }

    private fun setConsentInMobi(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentInMobi gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        val consentObject = JSONObject()
        try {
            consentObject.put("gdpr_consent_available", gotConsent)
            // gdpr is always "1" here, whatever isInEU is. If put throws, the partly filled object
            // is still sent below.
            consentObject.put("gdpr", "1")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        InMobiConsent.updateGDPRConsent(consentObject)
        forwardConsentMode(analytics, "inmobi", isUA, gotConsent, isInEU)
    }

    /**
     * Public and outside setConsent, so it bypasses the repeat check and changes none of the
     * stored state.
     */
    fun setConsentFyber(gotConsent: Boolean, isUA: Boolean, isInEU: Boolean, analytics: Analytics?) {
        Log.d(TAG, "setConsentFyber gotConsent " + (if(gotConsent) "YES" else "NO") + " isUA " + (if(isUA) "YES" else "NO"))
        InneractiveAdManager.setGdprConsent(gotConsent)
        forwardConsentMode(analytics, "fyber", isUA, gotConsent, isInEU)
    }

    /**
     * Does nothing when analytics is null. Example: setConsentVungle with consent true, isUA false
     * and isInEU true logs adNetwork vungle, isConsentRequired true, isUnderAge false and
     * requestPersonalizedAds true. A JSONException drops the event.
     */
    private fun forwardConsentMode(analytics: Analytics?, adNetwork: String, isUA: Boolean, consent: Boolean, isInEU: Boolean) {
        if (analytics != null) {
            try {
                val customParams = JSONObject()
                customParams.put("adNetwork", adNetwork)
                customParams.put("isConsentRequired", isInEU)
                customParams.put("isUnderAge", isUA)
                customParams.put("requestPersonalizedAds", consent)
                analytics.logEvent(1, "forwardConsentMode", customParams, false, true)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    private fun setConsentFacebookCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentFacebookCCPA gotConsent " + (if(gotConsent) "YES" else "NO"))
        // Consent sends an empty options array; refusal sends "LDU" together with the numeric
        // arguments 1 and 1000.
        if (gotConsent) {
            AdSettings.setDataProcessingOptions(arrayOf())
        } else {
            AdSettings.setDataProcessingOptions(arrayOf("LDU"), 1, 1000)
        }
    }

    private fun setConsentAdColonyCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentAdColonyCCPA gotConsent " + (if(gotConsent) "YES" else "NO"))
        // CCPA is marked as required in both cases; only the consent string changes, "1" for
        // consent and "0" otherwise.
        AdColonyMediationAdapter.getAppOptions().setPrivacyFrameworkRequired("CCPA", true)
                .setPrivacyConsentString("CCPA", if (gotConsent) "1" else "0")
    }

    private fun setConsentIronSourceCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentIronSourceCCPA gotConsent " + (if(gotConsent) "YES" else "NO"))
        // The value is the inverse of gotConsent: consent gives do_not_sell "NO".
        IronSource.setMetaData("do_not_sell", if (gotConsent) "NO" else "YES")
    }

    private fun setConsentVungleCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + (if(gotConsent) "YES" else "NO"))
        Vungle.updateCCPAStatus( if (gotConsent) Vungle.Consent.OPTED_IN else Vungle.Consent.OPTED_OUT )
    }

    private fun setConsentUnityAdsCCPA(context: Context, gotConsent: Boolean) {
        Log.d(TAG, "setConsentUnityAdsCCPA gotConsent " + (if(gotConsent) "YES" else "NO"))
        MetaData(context).apply {
            set("privacy.consent", gotConsent)
            commit()
        }
    }

    private fun setConsentMintegralCCPA(gotConsent: Boolean) {
        val sdk: MIntegralSDK = MIntegralSDKFactory.getMIntegralSDK()
        if (sdk.status == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegralCCPA gotConsent " + (if(gotConsent) "YES" else "NO"))
            // Do-not-track is likewise the inverse of consent.
            sdk.setDoNotTrackStatus(!gotConsent)
            mDefferedMintegralConsent = null
        }
        else {
            // The two-argument constructor leaves isUA and isInEU false, which the CCPA replay
            // never reads.
            mDefferedMintegralConsent = PostponedMintegralConsentRewardedInter(gotConsent, true)
        }
    }

    fun setConsentFyberCCPA(gotConsent: Boolean) {
        Log.d(TAG, "setConsentFyberCCPA gotConsent " + (if(gotConsent) "YES" else "NO"))
        // Consent sends "1YNN" and refusal sends "1YYN"; no other string is produced.
        InneractiveAdManager.setUSPrivacyString( if (gotConsent) "1YNN" else "1YYN" )
    }

    /**
     * Replays the parked values through the same kind of setter that parked them, chosen by
     * isCcpaJurisdiction. If the SDK is still loading, that setter parks them again, and a null
     * field makes this a no-op. analytics is used only on the GDPR replay.
     */
    fun setDefferedMintegralConsent(context: Context, analytics: Analytics) {
        mDefferedMintegralConsent?.apply {
            Log.d(TAG, "setDefferedMintegralConsent:: ")
            if (isCcpaJurisdiction) setConsentMintegralCCPA(gotConsent)
            else setConsentMintegral(context, gotConsent, isUA, isInEU, analytics)
        }
    }
}
