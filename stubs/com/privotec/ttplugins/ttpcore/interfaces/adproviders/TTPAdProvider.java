// Stand-in for the host, TTPCore: the ad provider, which starts mediation and holds the ad providers.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

public interface TTPAdProvider {
    boolean isMediationInitiated();

    /** Runs the callback once mediation has been initiated. */
    void register(Runnable callback);

    TTPRewardedInterstitialsProvider getRewardedInterstitialsProvider();
}
