/*
 * Pushes one user's consent choice into several ad network SDKs for banners and logs each GDPR
 * hand-off as an analytics event. setConsent, reached through the singleton from sharedInstance,
 * compares its inputs with the last applied ones and stops if nothing changed. Otherwise it takes
 * a GDPR path (AppLovin, ironSource, MoPub, InMobi, Vungle, Mintegral, then an admob event) or a
 * CCPA path (Facebook, ironSource, Vungle, Mintegral). Mintegral is set only once its SDK reports
 * a completed load; until then the choice waits in a static field and setDefferedMintegralConsent
 * must be called later to apply it. The Fyber methods are public and setConsent never calls them.
 */
package com.privotec.ttplugins.tt_plugins_banners.providers;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Keep;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.ads.AdSettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.ironsource.mediationsdk.IronSource;
import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.privotec.ttplugins.ttpcore.interfaces.Analytics;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

@Keep
public class TTPForwardConsentBanners {

    private final static String TAG = TTPForwardConsentBanners.class.getSimpleName();

    /**
     * -1 means no call has been applied yet, which makes the first setConsent always run;
     * afterwards it holds 1 or 0 for the last applied gotConsent.
     */
    private int mConsentMode=-1;
    /**
     * isUnderAge, consentData, isConsentRequired and the jurisdiction of the last applied call.
     */
    private List<Object> mConsentSettings=null;
    private static volatile TTPForwardConsentBanners instance=null;
    /**
     * Static and holds at most one pending Mintegral choice: each new deferral replaces the
     * previous one, and a successful Mintegral call clears it.
     */
    private static DefferedMintegralConsentBanners mDefferedMintegralConsent=null;

    /**
     * Double-checked lazy creation. The field is volatile, so other threads see the construction
     * complete.
     */
    public static TTPForwardConsentBanners sharedInstance(){
        if (instance == null) {
            synchronized (TTPForwardConsentBanners.class) {
                if (instance == null) {
                    instance = new TTPForwardConsentBanners();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that sharedInstance is the only source of instances.
     */
    private TTPForwardConsentBanners(){
    }

    /**
     * @param consentData - optional. set null if not needed
     * */
    protected void setConsent(Context context, boolean gotConsent, boolean isUnderAge, String consentData, boolean isConsentRequired, Analytics analytics, boolean isCCPAJurisdiction) {
        // Arrays.asList boxes the flags, and List.equals compares element by element, so a null
        // consentData matches a stored null. Example: a first call (true, false, null, true, CCPA
        // false) stores mode 1 and [false, null, true, false]; an identical second call returns
        // early, while the same call with gotConsent false gives mode 0 and runs again. context
        // and analytics are not compared, so a repeat that changes only analytics is skipped.
        List<Object> consentSettings = Arrays.asList(isUnderAge, consentData, isConsentRequired, isCCPAJurisdiction);
        // The skip needs gotConsent, isUnderAge, consentData, isConsentRequired and the
        // jurisdiction all unchanged since the stored call.
        if ((mConsentMode != -1) && (mConsentMode == (gotConsent ? 1 : 0)) && consentSettings.equals(mConsentSettings)){
            // No need to set consent - consent has not changed.
            Log.d(TAG, "setConsent No need to set consent - consent has not changed.");
            return;
        }
        // Stored before any network is touched, so a repeat call with the same inputs returns
        // early even if a network call below throws.
        mConsentMode=(gotConsent ? 1 : 0);
        mConsentSettings=consentSettings;

        // The CCPA path uses only gotConsent: isUnderAge, consentData, isConsentRequired and
        // analytics are dropped, and no forwardConsentMode events are logged for it.
        if (isCCPAJurisdiction){
            setConsentCCPA(context, gotConsent);
        }else {
            setConsentGDPR(context, gotConsent, isUnderAge, consentData, isConsentRequired, analytics);
        }
    }

    /**
     * Networks run one after another, so an exception in one skips those after it. The closing
     * admob event is logged without any admob SDK call here.
     */
    protected void setConsentGDPR(Context context, boolean gotConsent, boolean isUnderAge, String consentData, boolean isConsentRequired, Analytics analytics) {

        Log.d(TAG, "setConsentGDPR:: ");

        setConsentApplovin(context, gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentIronSource(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentMopub(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentInMobi(gotConsent, isUnderAge, isConsentRequired, analytics);
        setConsentVungle(gotConsent, isUnderAge, consentData, isConsentRequired, analytics);
        setConsentMintegral(context, gotConsent, isUnderAge, isConsentRequired, analytics);

        forwardConsentMode(analytics, "admob", isUnderAge, gotConsent, isConsentRequired);
    }

    private void setConsentCCPA(Context context, boolean gotConsent){
        Log.d(TAG, "setConsentCCPA:: ");

        setConsentFacebookCCPA(gotConsent);
        setConsentIronSourceCCPA(gotConsent);
        setConsentVungleCCPA(gotConsent);

        setConsentMintegralCCPA(gotConsent);
    }

    /**
     * isInEU receives the caller's isConsentRequired; here it only reaches the analytics event,
     * while consent and the age flag go to AppLovin with the context.
     */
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

    private void setConsentMopub(boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentMopub gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // If MoPub returns no personal info manager, nothing is set on MoPub, but the analytics
        // event below is still logged.
        if (personalInfoManager != null){
            if (gotConsent){
                personalInfoManager.grantConsent();
            }else{
                personalInfoManager.revokeConsent();
            }
        }

        forwardConsentMode(analytics, "mopub", isUA, gotConsent, isInEU);
    }

    private void setConsentInMobi(boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentInMobi gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        JSONObject consentObject = new JSONObject();
        // A JSONException is only printed; updateGDPRConsent still runs with whatever keys were
        // put. The gdpr entry is always the string "1", whatever isInEU holds.
        try {
            consentObject.put("gdpr_consent_available", gotConsent);
            consentObject.put("gdpr", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        InMobiConsent.updateGDPRConsent(consentObject);

        forwardConsentMode(analytics, "inmobi", isUA, gotConsent, isInEU);
    }

    private void setConsentVungle(boolean gotConsent, boolean isUA, String consentData, boolean isInEU, Analytics analytics){
        Log.d(TAG, "setConsentVungle gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        // A null consentData is replaced by the literal "1.0" before it reaches Vungle; a non-null
        // one is passed unchanged.
        VungleConsent.updateConsentStatus(gotConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, consentData != null ? consentData : "1.0");

        forwardConsentMode(analytics, "vungle", isUA, gotConsent, isInEU);
    }

    private void setConsentMintegral(Context context, boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics){
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // Only a completed load gets the call. Any other status parks the choice for
        // setDefferedMintegralConsent, and no analytics event is logged until that replay
        // succeeds.
        if (sdk.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegral gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
            sdk.setUserPrivateInfoType(context, "authority_all_info", gotConsent ? 1 : 0);

            forwardConsentMode(analytics, "mintegral", isUA, gotConsent, isInEU);

            // Cleared after success so a later setDefferedMintegralConsent finds nothing to
            // replay.
            mDefferedMintegralConsent = null;
        }else{
            mDefferedMintegralConsent = new DefferedMintegralConsentBanners(gotConsent, isUA, isInEU, false);
        }
    }

    /**
     * Public and outside setConsent, so its calls are neither compared with nor recorded in the
     * stored consent state.
     */
    public void setConsentFyber(boolean gotConsent, boolean isUA, boolean isInEU, Analytics analytics) {
        Log.d(TAG, "setConsentFyber gotConsent " + (gotConsent ? "YES" : "NO") + " isUA " + (isUA ? "YES" : "NO"));
        InneractiveAdManager.setGdprConsent(gotConsent);

        forwardConsentMode(analytics, "fyber", isUA, gotConsent, isInEU);
    }

    /**
     * Does nothing when analytics is null. requestPersonalizedAds receives the consent flag and
     * isInEU is sent under isConsentRequired. A JSONException is printed and the event is dropped.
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
        // With consent the data processing options are emptied; without it "LDU" is set together
        // with the two numbers given.
        if (gotConsent){
            AdSettings.setDataProcessingOptions(new String[]{});
        }else{
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 1, 1000);
        }
    }

    private void setConsentIronSourceCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentIronSourceCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        // The value is the inverse of consent: consent gives do_not_sell "NO", no consent gives
        // "YES".
        IronSource.setMetaData("do_not_sell", gotConsent ? "NO" : "YES");
    }

    private void setConsentVungleCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentVungleCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        Vungle.updateCCPAStatus(gotConsent ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT);
    }

    /**
     * Public and not called from the CCPA path; gotConsent only picks which of the two fixed
     * privacy strings is sent.
     */
    public void setConsentFyberCCPA(boolean gotConsent){
        Log.d(TAG, "setConsentFyberCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
        InneractiveAdManager.setUSPrivacyString(gotConsent ? "1YNN" : "1YYN");
    }

    private void setConsentMintegralCCPA(boolean gotConsent){
        MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
        // Same load check as the GDPR version. When loaded, do-not-track is set to the inverse of
        // gotConsent; otherwise the deferred record is built from gotConsent and true.
        if (sdk.getStatus() == MIntegralSDK.PLUGIN_LOAD_STATUS.COMPLETED) {
            Log.d(TAG, "setConsentMintegralCCPA gotConsent " + (gotConsent ? "YES" : "NO"));
            sdk.setDoNotTrackStatus(!gotConsent);

            mDefferedMintegralConsent = null;
        }else{
            mDefferedMintegralConsent = new DefferedMintegralConsentBanners(gotConsent, true);
        }
    }

    /**
     * With nothing pending it returns at once. The stored isCcpaJurisdiction picks which Mintegral
     * method replays, and a GDPR replay logs its event to the analytics passed here. If the SDK
     * still has not loaded, the called method parks the choice again, so it stays pending.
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
