// Stand-in for the Vungle adapter of AdMob: it keeps the GDPR consent status and message version.
package com.vungle.mediation;

import com.vungle.warren.Vungle;

public class VungleConsent {
    private static Vungle.Consent sConsentStatus;
    private static String sConsentMessageVersion;

    public static void updateConsentStatus(Vungle.Consent consentStatus, String consentMessageVersion) {
        sConsentStatus = consentStatus;
        sConsentMessageVersion = consentMessageVersion;
    }

    public static Vungle.Consent getConsentStatus() {
        return sConsentStatus;
    }

    public static String getConsentMessageVersion() {
        return sConsentMessageVersion;
    }
}
