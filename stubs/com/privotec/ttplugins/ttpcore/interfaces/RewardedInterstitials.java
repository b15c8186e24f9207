// Stand-in for the host, TTPCore: the rewarded interstitials service that the app calls.
package com.privotec.ttplugins.ttpcore.interfaces;

public interface RewardedInterstitials {
    boolean show(String location, boolean force);

    boolean isReady(boolean force);

    void popupShown();

    void popupCancelled();
}
