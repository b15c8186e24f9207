// Stand-in for the Vungle SDK: it keeps the CCPA status it is given.
package com.vungle.warren;

public class Vungle {
    public enum Consent { OPTED_IN, OPTED_OUT }

    private static Consent sCCPAStatus;

    public static void updateCCPAStatus(Consent status) {
        sCCPAStatus = status;
    }

    public static Consent getCCPAStatus() {
        return sCCPAStatus;
    }
}
