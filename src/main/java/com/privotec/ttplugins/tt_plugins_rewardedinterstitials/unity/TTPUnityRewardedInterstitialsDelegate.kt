package com.privotec.ttplugins.tt_plugins_rewardedinterstitials.unity

import com.privotec.ttplugins.tt_plugins_rewardedinterstitials.TTPRewardedInterstitialsDelegate
import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPUnityMessenger
import org.json.JSONObject

/**
 * Delegate for a Unity game: sends each event to the game as a message of its own name. The close
 * result goes as its JSON text.
 */
class TTPUnityRewardedInterstitialsDelegate(private val mMessenger: TTPUnityMessenger) : TTPRewardedInterstitialsDelegate {
    override fun adIsReady() {
        mMessenger.unitySendMessage("OnRewardedInterstitialsAdIsReady", "")
    }

    override fun adIsNotReady() {
        mMessenger.unitySendMessage("OnRewardedInterstitialsAdIsNotReady", "")
    }

    override fun onShown() {
        mMessenger.unitySendMessage("OnRewardedInterstitialsShown", "")
    }

    override fun onClosedWithResult(ilrdData: JSONObject?) {
        mMessenger.unitySendMessage("OnRewardedInterstitialsClosed", ilrdData?.toString() ?: "")
    }

    override fun onShowFailed() {
        mMessenger.unitySendMessage("OnRewardedInterstitialsShowFailed", "")
    }
}
