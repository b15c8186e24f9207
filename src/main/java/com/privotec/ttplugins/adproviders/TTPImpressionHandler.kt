/*
 * Builds the JSON parameters that describe the shows of one ad type and logs impressions to
 * Analytics. Every builder goes through createParameters. It always writes adType, adNetwork and
 * location, uses "NA" for a null network or location, and adds revenue only when ILRD data is
 * passed. The location set by setLocation stays on all later parameters until it is set again, so
 * it must be set before a show for that show to carry it.
 */
package com.privotec.ttplugins.adproviders

import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.interfaces.Analytics
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAd
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPAdType
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData
import org.json.JSONObject

/**
 * Describes the shows of one ad type: ad type, network, the location of the current show and,
 * where ILRD data is given, the revenue. Impressions are reported to Analytics when the service
 * map holds it.
 */
class TTPImpressionHandler(serviceMap: TTPServiceManager.ServiceMap, private val mAdType: TTPAdType) {
    /**
     * Looked up once, at construction. If Analytics is added to the map later, this handler never
     * sees it, and handleImpression does nothing.
     */
    private val mAnalytics: Analytics? = serviceMap.getService(Analytics::class.java)

    private var mLocation: String? = null

    fun setLocation(location: String?) {
        mLocation = location
    }

    fun getAdShowEventParameters(ad: TTPAd?): JSONObject {
        return createParameters(null, ad?.getAdNetwork())
    }

    fun createILRDParametersForUnity(ilrdData: TTPILRDData, adNetwork: String?): JSONObject {
        return createParameters(ilrdData, adNetwork)
    }

    fun createFirebaseCustomAdImpressionEvent(ilrdData: TTPILRDData?, adNetwork: String?): JSONObject {
        return createParameters(ilrdData, adNetwork)
    }

    fun handleImpression(ad: TTPAd, ilrdData: TTPILRDData) {
        // Logged with targets 1, timed false and ttpInternal true, following the parameter order
        // of Analytics.logEvent.
        mAnalytics?.logEvent(1L, "custom_ad_impression",
            createFirebaseCustomAdImpressionEvent(ilrdData, ad.getAdNetwork()), false, true)
    }

    private fun createParameters(ilrdData: TTPILRDData?, adNetwork: String?): JSONObject {
        val parameters = JSONObject()
        parameters.put("adType", mAdType.name)
        parameters.put("adNetwork", adNetwork ?: "NA")
        parameters.put("location", mLocation ?: "NA")
        if (ilrdData != null) {
            parameters.put("revenue", ilrdData.getRevenue())
        }
        return parameters
    }
}
