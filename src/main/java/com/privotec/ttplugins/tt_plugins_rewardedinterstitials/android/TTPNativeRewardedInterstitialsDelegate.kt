package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.android

import android.app.Activity
import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate
import org.json.JSONObject

/**
 * Delegate for a native app: hands each event on to the app's activity when that activity
 * implements TTPRewardedInterstitialsDelegate, and drops it otherwise.
 */
class TTPNativeRewardedInterstitialsDelegate(activity: Activity?) : TTPRewardedInterstitialsDelegate {
    private val mActivityDelegate = activity as? TTPRewardedInterstitialsDelegate

    override fun adIsReady() {
        mActivityDelegate?.adIsReady()
    }

    override fun adIsNotReady() {
        mActivityDelegate?.adIsNotReady()
    }

    override fun onShown() {
        mActivityDelegate?.onShown()
    }

    override fun onClosedWithResult(ilrdData: JSONObject?) {
        mActivityDelegate?.onClosedWithResult(ilrdData)
    }

    override fun onShowFailed() {
        mActivityDelegate?.onShowFailed()
    }
}
