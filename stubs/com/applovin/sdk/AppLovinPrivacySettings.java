// Stand-in for the AppLovin SDK's privacy settings: it keeps what it is given.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean sHasUserConsent;
    private static boolean sIsAgeRestrictedUser;
    private static boolean sIsDoNotSell;

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
        sHasUserConsent = hasUserConsent;
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
        sIsAgeRestrictedUser = isAgeRestrictedUser;
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        sIsDoNotSell = doNotSell;
    }

    public static boolean hasUserConsent() {
        return sHasUserConsent;
    }

    public static boolean isAgeRestrictedUser() {
        return sIsAgeRestrictedUser;
    }

    public static boolean isDoNotSell() {
        return sIsDoNotSell;
    }
}
