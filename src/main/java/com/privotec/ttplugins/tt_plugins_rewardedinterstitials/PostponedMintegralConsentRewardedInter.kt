/*
 * Keeps the Mintegral consent values that could not be applied before the SDK loaded, for
 * TTPForwardConsentRewardedInter to replay later. The two-argument constructor serves the CCPA
 * case and sets the GDPR-only flags to false, while the four-argument one keeps every value given.
 */
package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import android.util.Log

/**
 * isCcpaJurisdiction decides which Mintegral setter the replay calls.
 */
class PostponedMintegralConsentRewardedInter {
    var isUA: Boolean

    var isInEU: Boolean

    var gotConsent: Boolean
    var isCcpaJurisdiction: Boolean

    constructor(aGotConsent: Boolean, aIsCcpaJurisdiction: Boolean) {
        isCcpaJurisdiction = aIsCcpaJurisdiction
        gotConsent = aGotConsent
        isUA = false
        isInEU = false

        Log.d(TAG, "PostponedMintegralConsentRewardedInter:")
    }

    constructor(aGotConsent: Boolean, aIsUA: Boolean, aIsInEU: Boolean, aIsCcpaJurisdiction: Boolean) {
        gotConsent = aGotConsent
        isUA = aIsUA
        isInEU = aIsInEU
        isCcpaJurisdiction = aIsCcpaJurisdiction

        Log.d(TAG, "PostponedMintegralConsentRewardedInter:")
    }

    companion object {
        private const val TAG = "PostponedMintegralConsentRewardedInter"
    }
}
