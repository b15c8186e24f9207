// Stand-in for one AdMob interstitial ad. A load succeeds for an AdMob-shaped ad unit id and fails
// for any other. Loads and shows answer through the listener later on the main looper, as the
// network does; a show reports shown, impression, revenue and closed.
package com.privotec.ttplugins.ttpcore.standins;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPILRDData;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAd;
import com.privotec.ttplugins.ttpcore.interfaces.adproviders.TTPInterstitialAdListener;

import java.util.regex.Pattern;

public class InterstitialAdStandIn implements TTPInterstitialAd {
    public static final String ADMOB = "admob";
    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");
    /** The revenue of one impression, in US dollars. */
    private static final double REVENUE = 0.0015;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mAdNetwork;
    private final Double mCpmKeyword;
    private TTPInterstitialAdListener mListener;
    private boolean mLoaded;

    /** cpmKeyword is the CPM keyword that this ad's request carries, or null. */
    public InterstitialAdStandIn(String adNetwork, Double cpmKeyword) {
        mAdNetwork = adNetwork;
        mCpmKeyword = cpmKeyword;
    }

    @Override
    public void setAdListener(TTPInterstitialAdListener listener) {
        mListener = listener;
    }

    @Override
    public void loadAd(String key) {
        mMainHandler.post(() -> {
            if (key != null && AD_UNIT_ID.matcher(key).matches()) {
                mLoaded = true;
                mListener.onLoaded(this, mCpmKeyword);
            } else {
                mListener.onFailedToLoad(this, "Invalid ad unit id: " + key);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return mLoaded;
    }

    @Override
    public void show(Activity activity) {
        mMainHandler.post(() -> {
            if (!mLoaded) {
                mListener.onShowFailed("The ad is not loaded");
                return;
            }
            mLoaded = false;
            TTPILRDData ilrdData = () -> REVENUE;
            mListener.onShown(this);
            mListener.onImpression(this);
            mListener.onILRDDataReceived(this, ilrdData);
            mListener.onAdRevenuePaid(this, ilrdData);
            mListener.onClosed(this);
        });
    }

    @Override
    public String getAdNetwork() {
        return mAdNetwork;
    }

    @Override
    public String getAdapterResponseInfo() {
        return "adapter=" + mAdNetwork;
    }
}
