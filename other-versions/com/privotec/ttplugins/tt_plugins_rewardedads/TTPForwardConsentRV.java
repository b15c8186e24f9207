/*
 * Forwards a user's privacy consent decision to each bundled ad network SDK and reports, per
 * network, what was sent to an analytics sink. Callers reach the single instance through
 * sharedInstance and call setConsent. setConsent drops repeats of the last forwarded inputs, then
 * takes one of two paths. The CCPA path sets each network's US privacy option; the GDPR path sets
 * consent, age and requirement flags and logs a forwardConsentMode event per network. Mintegral
 * accepts settings only once its SDK reports loading complete, so an earlier request is held in a
 * static field until setDefferedMintegralConsent replays it. The two Fyber methods are public and
 * are not reached from setConsent.
 */
package com.privotec.ttplugins.tt_plugins_rewardedads;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.ironsource.mediationsdk.IronSource;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

@Keep
public class TTPForwardConsentRV {
    private final static String TAG = TTPForwardConsentRV.class.getSimpleName();

    /**
     * Pending Mintegral request, set while the SDK has not finished loading and cleared to null
     * once a request is applied; each deferral replaces the previous one, so only the latest
     * request is replayed.
     */
    private static DefferedMintegralConsentRV mDefferedMintegralConsent;
    private static volatile TTPForwardConsentRV instance;
    /**
     * Holds 1 or 0 for the gotConsent of the last forwarded call; -1 means nothing has been
     * forwarded yet, which forces the first call through.
     */
    private int mConsentMode = -1; //-1 undefined
    /** The other inputs of the last forwarded call; a change in any of them forwards again. */
    private List<Object> mConsentSettings;

    private TTPForwardConsentRV() {
    }

    /**
     * Double-checked lazy creation. The field is volatile, so no thread sees a partly constructed
     * instance, and the second null check under the class lock prevents two instances.
     */
    public static TTPForwardConsentRV sharedInstance() {
        if (instance == null) {
            synchronized (TTPForwardConsentRV.class) {
                if (instance == null) {
                    instance = new TTPForwardConsentRV();
                }
            }
        }
        return instance;
    }

    /**
     * Example: two calls with (true, false, null, true, analytics, false) forward once; the second
     * is logged and dropped. A third call with isCcpa true forwards again because the settings
     * list differs. Consent strings compare with equals, and two nulls count as equal.
     */
    protected void setConsent(final Context context, boolean gotConsent, boolean isUnderAge, String consentString, boolean isConsentRequired, Analytics analytics, boolean isCcpa) {
        int currentConsent = (gotConsent) ? 1 : 0;
        // Arrays.asList autoboxes the booleans, so List.equals compares each element with the
        // stored list in order.
        List<Object> currentSettings = Arrays.asList(isUnderAge, consentString, isConsentRequired, isCcpa);
        // A call is dropped only when the consent flag, isUnderAge, the consent string,
        // isConsentRequired and the CCPA/GDPR mode are all unchanged.
        if (mConsentMode == -1 || currentConsent != mConsentMode || !currentSettings.equals(mConsentSettings)) {
            mConsentMode = currentConsent;
            mConsentSettings = currentSettings;
        } else {
            Log.d(TAG, "setConsent No need to set consent - consent has not changed.");
            return;
        }
        // The paths are exclusive: a CCPA call touches only US privacy settings and sends no
        // analytics events, while a GDPR call leaves those settings untouched.
        if (isCcpa) {
            setConsentCCPA(context, gotConsent);
        } else {
            setConsentGDPR(context, gotConsent, isUnderAge, consentString, isConsentRequired, analytics);
        }
    }

    /**
     * Networks are set one after another on the calling thread. Each GDPR helper logs its own
     * forwardConsentMode event, except Mintegral's when it defers.
     */
    private void setConsentGDPR(Context context, boolean gotConsent, boolean isUnderAge, String consentString, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentGDPR:: ");
        setConsentApplovin(context, gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentIronSource(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentVungle(gotConsent, isUnderAge, consentString, isConsentRequired, analytics);
        setConsentUnityAds(context, gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentMopub(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentAddColony(gotConsent, isUnderAge, consentString, isConsentRequired, analytics);
        setConsentMintegral(context, gotConsent, isUnderAge, isConsentRequired, analytics);
        // AdMob gets only an analytics event here; this class changes no SDK setting for it.
        forwardConsentMode(analytics, "admob", isUnderAge, gotConsent, isConsentRequired);

    }

    /**
     * Takes no analytics and logs no events; only gotConsent reaches the networks, since age and
     * consent string are not passed on this path.
     */
    private void setConsentCCPA(Context context, boolean gotConsent){
        Log.d(TAG, "setConsentCCPA:: ");
        setConsentFacebookCCPA(gotConsent);
        setConsentAdColonyCCPA(gotConsent);
        setConsentIronSourceCCPA(gotConsent);
        setConsentVungleCCPA(gotConsent);
        setConsentUnityAdsCCPA(context, gotConsent);
        setConsentMintegralCCPA(gotConsent);
    }

    private void setConsentApplovin(Context context, boolean gotConsent, boolean isUA, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentApplovin gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        AppLovinPrivacySettings.setHasUserConsent(gotConsent, context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isUA, context);
        forwardConsentMode(analytics, "applovin", isUA, gotConsent, isConsentRequired);
    }

    private void setConsentIronSource(boolean gotConsent, boolean isUA, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentIronSource gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        // IronSource receives only the consent flag; isUA is reported in the event but not sent to
        // the SDK.
        IronSource.setConsent(gotConsent);
        forwardConsentMode(analytics, "ironsource", isUA, gotConsent, isConsentRequired);

    }

    private void setConsentVungle(boolean gotConsent, boolean isUA, String consentString, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentVungle gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        Vungle.Consent consent = (gotConsent) ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
        // A null consent string falls back to "1.0" as the second argument of the Vungle consent
        // update.
        VungleConsent.updateConsentStatus(consent, (consentString != null) ? consentString : "1.0");
        forwardConsentMode(analytics, "vungle", isUA, gotConsent, isConsentRequired);
    }

    private void setConsentUnityAds(Context context, boolean gotConsent, boolean isUA, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentUnityAds gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        // Values set on MetaData take effect only when commit is called, so both steps are needed
        // for Unity Ads to see the flag.
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", gotConsent);
        gdprMetaData.commit();
        forwardConsentMode(analytics, "unityads", isUA, gotConsent, isConsentRequired);
    }

    private void setConsentMopub(boolean gotConsent, boolean isUA, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentMopub gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        PersonalInfoManager personalInformationManager = MoPub.getPersonalInformationManager();
        // If MoPub returns no personal information manager, nothing is granted or revoked, but the
        // analytics event below is still sent.
        if (personalInformationManager != null) {
            if (gotConsent) {
                personalInformationManager.grantConsent();
            } else {
                personalInformationManager.revokeConsent();
            }
        }
        forwardConsentMode(analytics, "mopub", isUA, gotConsent, isConsentRequired);
    }

    private void setConsentMintegral(Context context, boolean gotConsent, boolean isUA, boolean isConsentRequired, Analytics analytics) {
        MIntegralSDK mSdk = MIntegralSDKFactory.getMIntegralSDK();
        // Settings are applied only when the plugin load status is COMPLETED. The event is logged
        // only on that branch, and success clears any pending request so it is not replayed.
        if (mSdk.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegral gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
            mSdk.setUserPrivateInfoType(context, "authority_all_info", (gotConsent) ? 1 : 0);
            forwardConsentMode(analytics, "mintegral", isUA, gotConsent, isConsentRequired);
            mDefferedMintegralConsent = null;
        } else {// deffer consent
            // Stores the GDPR request for setDefferedMintegralConsent; the last argument is false,
            // while the CCPA deferral passes true.
            mDefferedMintegralConsent = new DefferedMintegralConsentRV(gotConsent, isUA, isConsentRequired, false);
        }
    }

    protected void setConsentAddColony(boolean gotConsent, boolean isUA, String consentString, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentAddColony gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        // AdColony receives the consent string and the requirement flag through the mediation
        // adapter's shared app options; gotConsent itself reaches only the event.
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        appOptions.setGDPRConsentString(consentString);
        appOptions.setGDPRRequired(isConsentRequired);
        forwardConsentMode(analytics, "adcolony", isUA, gotConsent, isConsentRequired);
    }

    /**
     * Sets Fyber's GDPR consent flag and logs an event in the same way as the GDPR helpers.
     */
    public void setConsentFyber(boolean gotConsent, boolean isUA, boolean isConsentRequired, Analytics analytics) {
        Log.d(TAG, "setConsentFyber gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        InneractiveAdManager.setGdprConsent(gotConsent);
        forwardConsentMode(analytics, "fyber", isUA, gotConsent, isConsentRequired);
    }


    /**
     * Builds one JSON object per network, with requestPersonalizedAds carrying gotConsent. With
     * null analytics nothing is sent; a JSONException from put is printed and the event dropped.
     */
    private void forwardConsentMode(Analytics analytics, String adNetwork, boolean isUA, boolean gotConsent, boolean isConsentRequired) {
        if (analytics != null) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("adNetwork", adNetwork);
                jsonObj.put("isConsentRequired", isConsentRequired);
                jsonObj.put("isUnderAge", isUA);
                jsonObj.put("requestPersonalizedAds", gotConsent);
                analytics.logEvent(1L, "forwardConsentMode", jsonObj, false, true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setConsentFacebookCCPA(boolean gotConsent) {
        Log.d(TAG, "setConsentFacebookCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        if (gotConsent) {
            // With consent the data processing option list is emptied; without it a single option
            // is set, along with two numeric arguments passed to the SDK as they stand.
            AdSettings.setDataProcessingOptions(new String[]{});
        } else {
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        }
    }

    private void setConsentAdColonyCCPA(boolean gotConsent) {
        Log.d(TAG, "setConsentAdColonyCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        // Marks the CCPA framework as required on the adapter's shared options and sets its
        // consent string to "1" with consent or "0" without.
        AdColonyMediationAdapter.getAppOptions().setPrivacyFrameworkRequired(AdColonyAppOptions.CCPA, true).setPrivacyConsentString(AdColonyAppOptions.CCPA, (gotConsent) ? "1" : "0");
    }

    private void setConsentIronSourceCCPA(boolean gotConsent) {
        Log.d(TAG, "setConsentIronSourceCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        // The value is the inverse of consent: gotConsent true sends "NO" for do_not_sell, false
        // sends "YES".
        IronSource.setMetaData("do_not_sell", (gotConsent) ? "NO" : "YES");
    }

    private void setConsentVungleCCPA(boolean gotConsent) {
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        Vungle.Consent consent = (gotConsent) ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT;
        Vungle.updateCCPAStatus(consent);
    }

    private void setConsentMintegralCCPA(boolean gotConsent) {
        MIntegralSDK mSdk = MIntegralSDKFactory.getMIntegralSDK();
        if (mSdk.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegralCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
            // Do-not-track is the negation of consent; a successful call also clears any pending
            // request.
            mSdk.setDoNotTrackStatus(!gotConsent);
            mDefferedMintegralConsent = null;
        } else {// deffer consent
            // Same deferral as the GDPR helper, with true as the second argument;
            // setDefferedMintegralConsent checks isCcpaJurisdiction to choose this path on replay.
            mDefferedMintegralConsent = new DefferedMintegralConsentRV(gotConsent, true);
        }
    }

    private void setConsentUnityAdsCCPA(Context context, boolean gotConsent) {
        Log.d(TAG, "setConsentUnityAdsCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        MetaData ccpaMetaData = new MetaData(context);
        // Uses the privacy.consent key rather than the GDPR path's gdpr.consent, and likewise
        // needs commit.
        ccpaMetaData.set("privacy.consent", gotConsent);
        ccpaMetaData.commit();
    }

    public void setConsentFyberCCPA(boolean gotConsent) {
        Log.d(TAG, "setConsentFyberCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        // Chooses between two fixed US privacy strings by gotConsent.
        InneractiveAdManager.setUSPrivacyString((gotConsent) ? "1YNN" : "1YYN");
    }

    /**
     * Does nothing when no request is pending. Otherwise it reruns the matching helper, which
     * applies and clears the request if the SDK is ready, or stores a fresh copy if it still is
     * not. Context and analytics come from this call rather than the original one, so a null
     * analytics here means no Mintegral event.
     */
    public void setDefferedMintegralConsent(Context context, Analytics analytics) {
        if (mDefferedMintegralConsent == null) {
            return;
        }

        Log.d(TAG, "setDefferedMintegralConsent:: ");

        // Because a later deferral replaces an earlier one, a CCPA request that followed a GDPR
        // one is the only one replayed.
        if (mDefferedMintegralConsent.isCcpaJurisdiction) {
            setConsentMintegralCCPA(mDefferedMintegralConsent.gotConsent);
        } else {
            // isInEU holds the isConsentRequired that setConsentMintegral stored.
            setConsentMintegral(context, mDefferedMintegralConsent.gotConsent, mDefferedMintegralConsent.isUA, mDefferedMintegralConsent.isInEU, analytics);
        }
    }
}
