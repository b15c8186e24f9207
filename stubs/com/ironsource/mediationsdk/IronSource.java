// Stand-in for the ironSource SDK: it keeps the consent and the meta data it is given.
package com.ironsource.mediationsdk;

import java.util.HashMap;
import java.util.Map;

public class IronSource {
    private static boolean sConsent;
    private static final Map<String, String> sMetaData = new HashMap<>();

    public static void setConsent(boolean consent) {
        sConsent = consent;
    }

    public static void setMetaData(String key, String value) {
        sMetaData.put(key, value);
    }

    public static boolean getConsent() {
        return sConsent;
    }

    public static String getMetaData(String key) {
        return sMetaData.get(key);
    }
}
