// Stand-in for the host, TTPCore: the user's privacy choice.
package com.privotec.ttplugins.ttpcore.common;

public class TTPConsentData {
    private final boolean mGotConsent;
    private final boolean mIsUA;
    private final boolean mIsInEU;
    private final boolean mIsCcpaJurisdiction;
    private final String mVersion;

    public TTPConsentData(boolean gotConsent, boolean isUA, boolean isInEU, boolean isCcpaJurisdiction, String version) {
        mGotConsent = gotConsent;
        mIsUA = isUA;
        mIsInEU = isInEU;
        mIsCcpaJurisdiction = isCcpaJurisdiction;
        mVersion = version;
    }

    public boolean gotConsent() {
        return mGotConsent;
    }

    public boolean isUA() {
        return mIsUA;
    }

    public boolean isInEU() {
        return mIsInEU;
    }

    public boolean isCcpaJurisdiction() {
        return mIsCcpaJurisdiction;
    }

    public String getVersion() {
        return mVersion;
    }
}
