/*
 * Applies a single consent decision to the ad network SDKs used for interstitials and logs an
 * analytics event for each network on the GDPR path. Callers get the singleton from sharedInstance
 * and call setConsent, which ignores repeated identical inputs. Otherwise it takes a GDPR path
 * (AppLovin, ironSource, Vungle, Unity Ads, MoPub, AdColony, InMobi, Mintegral, then an admob
 * event) or a CCPA path (Facebook, AdColony, ironSource, Vungle, Unity Ads, Mintegral). Mintegral
 * needs its SDK fully loaded; otherwise the choice waits in a static field until
 * setDefferedMintegralConsent is called. The Fyber methods sit outside both paths and are called
 * directly.
 */
package com.privotec.ttplugins.tt_plugins_interstitials;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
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
public class TTPForwardConsentInter {

    private final static String TAG = TTPForwardConsentInter.class.getSimpleName();

    /**
     * Starts at -1 so the first setConsent cannot match and always applies; afterwards it is 1 or
     * 0 for the last applied gotConsent.
     */
    private int mConsentMode=-1;
    /**
     * isUnderAge, consentData, isConsentRequired and the jurisdiction of the last applied call.
     */
    private List<Object> mConsentSettings=null;
    private static volatile TTPForwardConsentInter instance=null;
    /**
     * One static slot for a Mintegral choice made before the SDK loaded; a newer deferral
     * overwrites it and a successful Mintegral call empties it.
     */
    private static DefferedMintegralConsentInter mDefferedMintegralConsent=null;

    /**
     * Lazy creation with double-checked locking on the class; the volatile field ensures other
     * threads see a fully built object.
     */
    public static TTPForwardConsentInter sharedInstance(){
        if (instance == null) {
            synchronized (TTPForwardConsentInter.class) {
                if (instance == null) {
                    instance = new TTPForwardConsentInter();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so sharedInstance is the only way to obtain an instance.
     */
    private TTPForwardConsentInter(){
    }

    /**
     * @param consentData - optional. set null if not needed
     * */
    protected void setConsent(Context context, boolean gotConsent, boolean isUnderAge, String consentData, boolean isConsentRequired, Analytics analytics, boolean isCCPAJurisdiction) {
        // The boxed values compare element by element, and null consentData equals a stored null.
        // Example: (false, false, "abc", true, CCPA false) stores mode 0 and [false, "abc", true,
        // false]; the same call again is skipped, but changing consentData to null makes the lists
        // differ and the networks are set again. context and analytics are not part of the
        // comparison.
        List<Object> consentSettings = Arrays.asList(isUnderAge, consentData, isConsentRequired, isCCPAJurisdiction);
        // A repeat call is ignored only when gotConsent, isUnderAge, consentData,
        // isConsentRequired and the jurisdiction are all unchanged.
        if ((mConsentMode != -1) && (mConsentMode == (gotConsent ? 1 : 0)) && consentSettings.equals(mConsentSettings)){
            // No need to set consent - consent has not changed.
            Log.d(TAG, "setConsent No need to set consent - consent has not changed.");
            return;
        }
        // Set before the networks are called, so if one of them throws, a later call with the same
        // inputs will still be skipped.
        mConsentMode=(gotConsent ? 1 : 0);
        mConsentSettings=consentSettings;

        // Only gotConsent and context go down the CCPA path; the other flags and analytics are not
        // used there, so no events are logged.
        if (isCCPAJurisdiction){
            setConsentCCPA(context, gotConsent);
        }else {
            setConsentGDPR(context, gotConsent, isUnderAge, consentData, isConsentRequired, analytics);
        }
    }

    /**
     * Calls run in a fixed sequence, so an exception in any network stops those listed after it.
     * The final admob event comes without any admob SDK call in this method.
     */
    private void setConsentGDPR(Context context, boolean gotConsent, boolean isUnderAge, String consentData, boolean isConsentRequired, Analytics analytics){

        Log.d(TAG, "setConsentGDPR:: ");

        setConsentApplovin(context, gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentIronSource(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentVungle(gotConsent, isUnderAge, consentData, isConsentRequired, analytics);
        setConsentUnityAds(context, gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentMopub(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentAddColony(gotConsent, isUnderAge, consentData, isConsentRequired, analytics);
        setConsentInMobi(gotConsent, isUnderAge, isConsentRequired, analytics);

        setConsentMintegral(context, gotConsent, isUnderAge, isConsentRequired, analytics);

        forwardConsentMode(analytics, "admob", isUnderAge, gotConsent, isConsentRequired);
    }

    private void setConsentCCPA(Context context, boolean gotConsent){
        Log.d(TAG, "setConsentCCPA:: ");

        setConsentFacebookCCPA(gotConsent);
        setConsentAdColonyCCPA(gotConsent);
        setConsentIronSourceCCPA(gotConsent);
        setConsentVungleCCPA(gotConsent);
        setConsentUnityAdsCCPA(context, gotConsent);

        setConsentMintegralCCPA(gotConsent);
    }

    private void setConsentApplovin(Context context, boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentApplovin gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        AppLovinPrivacySettings.setHasUserConsent(gotConsent, context);
        AppLovinPrivacySettings.setIsAgeRestrictedUser(isUA, context);

        forwardConsentMode(analytics, "applovin", isUA, gotConsent, isInEU);
    }

    private void setConsentIronSource(boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentIronSource gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        IronSource.setConsent(gotConsent);

        forwardConsentMode(analytics, "ironsource", isUA, gotConsent, isInEU);
    }

    private void setConsentVungle(boolean gotConsent, boolean isUA, String consentData, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentVungle gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        // Vungle gets the literal "1.0" when consentData is null, otherwise consentData unchanged.
        VungleConsent.updateConsentStatus(gotConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, consentData != null ? consentData : "1.0");

        forwardConsentMode(analytics, "vungle", isUA, gotConsent, isInEU);
    }

    /**
     * The value is written under gdpr.consent, and commit is what hands the set value over to
     * Unity Ads.
     */
    private void setConsentUnityAds(Context context, boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentUnityAds gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        MetaData gdprMetaData = new MetaData(context);
        gdprMetaData.set("gdpr.consent", gotConsent);
        gdprMetaData.commit();

        forwardConsentMode(analytics, "unityads", isUA, gotConsent, isInEU);
    }

    private void setConsentMopub(boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentMopub gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // With no MoPub personal info manager the MoPub step is skipped, but the event is still
        // forwarded.
        if (personalInfoManager != null){
            if (gotConsent){
                personalInfoManager.grantConsent();
            }else{
                personalInfoManager.revokeConsent();
            }
        }

        forwardConsentMode(analytics, "mopub", isUA, gotConsent, isInEU);
    }

    /**
     * Protected rather than private. AdColony receives only consentData, passed as is even when
     * null, and the required flag; gotConsent is used here only in the analytics event.
     */
    protected void setConsentAddColony(boolean gotConsent, boolean isUA, String consentData, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentAddColony gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));

        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        appOptions.setGDPRConsentString(consentData);
        appOptions.setGDPRRequired(isInEU);


        forwardConsentMode(analytics, "adcolony", isUA, gotConsent, isInEU);
    }

    private void setConsentInMobi(boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentInMobi gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        // A failing put is printed and the update still goes to InMobi with the keys added so far.
        // gdpr is always the string "1".
        JSONObject consentObject = new JSONObject();
        try {
            consentObject.put("gdpr_consent_available", gotConsent);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consentObject);

        forwardConsentMode(analytics, "inmobi", isUA, gotConsent, isInEU);
    }

    /**
     * Public and outside setConsent; its calls do not touch mConsentMode or mConsentSettings.
     */
    public void setConsentFyber(boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics) {
        Log.d(TAG, "setConsentFyber gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        InneractiveAdManager.setGdprConsent(gotConsent);

        forwardConsentMode(analytics, "fyber", isUA, gotConsent, isInEU);
    }

    private void setConsentMintegral(Context context, boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // Any status other than completed defers the choice, and its analytics event waits until
        // setDefferedMintegralConsent replays it on a loaded SDK.
        if (sdk.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegral gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
            sdk.setUserPrivateInfoType(context, "authority_all_info", gotConsent ? 1 : 0);

            forwardConsentMode(analytics, "mintegral", isUA, gotConsent, isInEU);

            // Clearing here leaves nothing for a later setDefferedMintegralConsent to replay.
            mDefferedMintegralConsent = null;
        }else{
            mDefferedMintegralConsent = new DefferedMintegralConsentInter(gotConsent, isUA, isInEU, false);
        }
    }

    /**
     * Returns at once with null analytics. isInEU goes out under the isConsentRequired key and the
     * consent flag under requestPersonalizedAds. A JSONException is printed and no event is sent.
     */
    private void forwardConsentMode(Analytics analytics, String adapter, boolean isUA, boolean requestPersonalizedAds, boolean isInEU){
        if (analytics == null){
            return;
        }
        try {
            JSONObject forwardObject = new JSONObject();
            forwardObject.put("adNetwork", adapter);
            forwardObject.put("isConsentRequired", isInEU);
            forwardObject.put("isUnderAge", isUA);
            forwardObject.put("requestPersonalizedAds", requestPersonalizedAds);
            analytics.logEvent(1L, "forwardConsentMode", forwardObject,false,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*******CCPA******/
    private void setConsentFacebookCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentFacebookCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        // Consent clears the data processing options; no consent sets "LDU" with the two numeric
        // arguments.
        if (gotConsent){
            AdSettings.setDataProcessingOptions(new String[]{});
        }else{
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        }
    }

    private void setConsentAdColonyCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentAdColonyCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
        // The CCPA framework is always marked required, and the chained consent string is "1" with
        // consent and "0" without.
        appOptions.setPrivacyFrameworkRequired("CCPA", true).setPrivacyConsentString("CCPA", gotConsent ? "1" : "0");
    }

    private void setConsentIronSourceCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentIronSourceCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        // Inverted mapping: consent gives do_not_sell "NO", refusal gives "YES".
        IronSource.setMetaData("do_not_sell", gotConsent ? "NO" : "YES");
    }

    private void setConsentVungleCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        Vungle.updateCCPAStatus(gotConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT);
    }

    private void setConsentUnityAdsCCPA(Context context, boolean gotConsent){
        Log.d(TAG, "setConsentUnityAdsCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        MetaData gdprMetaData = new MetaData(context);
        // This path writes privacy.consent, where the GDPR path writes gdpr.consent; commit
        // applies the value.
        gdprMetaData.set("privacy.consent", gotConsent);
        gdprMetaData.commit();
    }

    /**
     * Public and absent from the CCPA path; gotConsent only chooses between the two fixed privacy
     * strings.
     */
    public void setConsentFyberCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentFyberCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        InneractiveAdManager.setUSPrivacyString(gotConsent ? "1YNN" : "1YYN");
    }

    private void setConsentMintegralCCPA(boolean gotConsent){
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // When loaded, do-not-track is the inverse of gotConsent; otherwise the deferred record is
        // built from gotConsent and true.
        if (sdk.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegralCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
            sdk.setDoNotTrackStatus(!gotConsent);

            mDefferedMintegralConsent = null;
        }else{
            mDefferedMintegralConsent = new DefferedMintegralConsentInter(gotConsent, true);
        }
    }

    /**
     * Meant for after Mintegral loads; returns immediately when nothing is pending.
     * isCcpaJurisdiction on the stored record chooses the replay method, and a GDPR replay
     * forwards its event to the analytics given here. A replay while the SDK is still loading
     * parks the choice again.
     */
    public void setDefferedMintegralConsent(Context context, Analytics analytics){
        if (mDefferedMintegralConsent == null){
            return;
        }
        Log.d(TAG, "setDefferedMintegralConsent:: ");
        if (mDefferedMintegralConsent.isCcpaJurisdiction){
            setConsentMintegralCCPA(mDefferedMintegralConsent.gotConsent);
        }else {
            setConsentMintegral(context, mDefferedMintegralConsent.gotConsent, mDefferedMintegralConsent.isUA, mDefferedMintegralConsent.isInEU, analytics);
        }
    }
}
