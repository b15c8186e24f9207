package com.privotec.ttplugins.tt_plugins_rewardedinterstitials

import org.json.JSONObject

/**
 * The rewarded interstitial events that the app hears of. onClosedWithResult carries
 * "shouldReward" and the ILRD data of the show that closed.
 */
interface TTPRewardedInterstitialsDelegate {
    fun adIsReady()

    fun adIsNotReady()

    fun onShown()

    fun onClosedWithResult(ilrdData: JSONObject?)

    fun onShowFailed()
}
