// Stand-in for DT Exchange's InneractiveAdManager: it keeps the privacy values it is given.
package com.fyber.inneractive.sdk.external;

public class InneractiveAdManager {
    private static boolean sGdprConsent;
    private static String sGdprConsentString;
    private static String sUSPrivacyString;

    public static void setGdprConsent(boolean wasConsentGiven) {
        sGdprConsent = wasConsentGiven;
    }

    public static void setGdprConsentString(String consentString) {
        sGdprConsentString = consentString;
    }

    public static void setUSPrivacyString(String privacyString) {
        sUSPrivacyString = privacyString;
    }

    public static boolean getGdprConsent() {
        return sGdprConsent;
    }

    public static String getGdprConsentString() {
        return sGdprConsentString;
    }

    public static String getUSPrivacyString() {
        return sUSPrivacyString;
    }
}
