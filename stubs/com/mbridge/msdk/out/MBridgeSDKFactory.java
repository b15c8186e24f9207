// Stand-in for the Mintegral SDK: one SDK object that keeps the consent and do-not-track status.
package com.mbridge.msdk.out;

import android.content.Context;

public class MBridgeSDKFactory {
    private static final MBridgeSDK sSDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return sSDK;
    }

    public static class MBridgeSDK {
        private int mConsentStatus;
        private boolean mDoNotTrackStatus;

        public void setConsentStatus(Context context, int consentStatus) {
            mConsentStatus = consentStatus;
        }

        public void setDoNotTrackStatus(Context context, boolean doNotTrack) {
            mDoNotTrackStatus = doNotTrack;
        }

        public int getConsentStatus() {
            return mConsentStatus;
        }

        public boolean getDoNotTrackStatus() {
            return mDoNotTrackStatus;
        }
    }
}
