// Stand-in for the InMobi adapter of AdMob: it keeps the GDPR consent object it is given.
package com.google.ads.mediation.inmobi;

import org.json.JSONObject;

public class InMobiConsent {
    private static JSONObject sConsentObject;

    public static void updateGDPRConsent(JSONObject consentObject) {
        sConsentObject = consentObject;
    }

    public static JSONObject getConsentObject() {
        return sConsentObject;
    }
}
