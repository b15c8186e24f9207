// Stand-in for the host, TTPCore: the app's information, here its activity.
package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;

public class TTPAppInfo {
    private final Activity mActivity;

    public TTPAppInfo(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
