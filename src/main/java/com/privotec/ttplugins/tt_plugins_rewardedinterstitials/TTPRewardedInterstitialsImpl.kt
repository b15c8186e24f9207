package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

private const val TAG = "TTPRewardedInterImpl"
private const val CONFIG_NAME = "rewardedInterstitials"
private const val TEST_DEVICES = "testDevices"
private const val ADMOB_KEY = "rewardedInterAdMobKey"
private const val AD_TYPE = "REWARDED_INTERSTITIAL"
private const val CACHING_DELAY: Long = 30_000

private val mRemoteParameters = arrayOf(ADMOB_KEY,
                                        "disableAds")

/**
 * A set gives constant-time membership checks for the remote parameter names listed above,
 * including the AdMob key and disableAds.
 */
internal val mRemoteParametersSet: Set<String> = HashSet(listOf(*mRemoteParameters))
