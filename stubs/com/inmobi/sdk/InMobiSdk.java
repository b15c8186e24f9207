// Stand-in for the InMobi SDK: the consent key that its consent object uses.
package com.inmobi.sdk;

public class InMobiSdk {
    public static final String IM_GDPR_CONSENT_AVAILABLE = "gdpr_consent_available";
}
