/*
 * Logs the "ttpFacebookInstalled" app event through the Facebook logger for the app's activity as
 * soon as this service is constructed, and does nothing else. It reads that activity from the
 * TTPAppInfo service in the service map.
 */
package com.privotec.ttplugins.tt_plugins_facebook

import android.util.Log
import com.facebook.appevents.AppEventsLogger
import com.privotec.ttplugins.ttpcore.TTPServiceManager
import com.privotec.ttplugins.ttpcore.common.TTPAppInfo
import com.privotec.ttplugins.ttpcore.interfaces.Facebook
import org.json.JSONObject

class TTPFacebookImpl(serviceMap: TTPServiceManager.ServiceMap,
                      globalConfig: JSONObject?) : Facebook {
    companion object {
        val TAG = "TTPFacebookImpl"
    }

    init {
        Log.d(TAG, "TTPFacebookImpl init")
        // A missing TTPAppInfo service throws during construction.
        val appInfo = serviceMap.getService(TTPAppInfo::class.java)
        AppEventsLogger.newLogger(appInfo.activity).logEvent("ttpFacebookInstalled")
    }
}
