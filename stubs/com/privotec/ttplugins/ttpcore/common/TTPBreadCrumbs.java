// Stand-in for the host, TTPCore: breadcrumbs for crash reports, here written to the log.
package com.privotec.ttplugins.ttpcore.common;

import android.util.Log;

public class TTPBreadCrumbs {
    public static void writeBreadCrumb(String breadCrumb) {
        Log.d("TTPBreadCrumbs", breadCrumb);
    }
}
