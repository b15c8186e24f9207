// Stand-in for the host, TTPCore: its utilities that the plug-ins call.
package com.privotec.ttplugins.ttpcore.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TTPUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * A plug-in's build version is major.minor.patch followed by build numbers; the service
     * version is its first three parts.
     */
    public static String parseServiceVersion(String version) {
        String[] parts = version.split("\\.");
        return parts.length <= 3 ? version : String.join(".", parts[0], parts[1], parts[2]);
    }
}
