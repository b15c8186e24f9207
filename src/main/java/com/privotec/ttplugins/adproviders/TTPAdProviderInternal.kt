package com.privotec.ttplugins.adproviders

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType

/**
 * The ad provider as its ad type providers see it: they report each request and its result
 * through it.
 */
interface TTPAdProviderInternal {
    fun sendAdRequestEvent(adType: TTPAdType)

    fun sendAdLoadedInfo(adType: TTPAdType, adapterResponseInfo: String?)

    fun sendAdReadyEvent(isReady: Boolean, adNetwork: String, adType: TTPAdType, ad: TTPAd, cpmKeyword: Double?)
}
