// Stand-in for the host, TTPCore: starts the mediation SDKs and sets AdMob's request tags.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import java.util.List;

public interface TTPMediationProvider {
    interface TTPMediationProviderListener {
        void onInit(boolean success);
    }

    void initializeMediation(TTPMediationProviderListener listener);

    boolean appOpenShouldWaitForMedInit();

    void setMobileAsConfig(boolean tagForChildDirectedTreatment, boolean isUA, List<String> testDevices);
}
