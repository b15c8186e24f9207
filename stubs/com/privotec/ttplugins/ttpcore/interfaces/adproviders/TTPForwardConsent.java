// Stand-in for the host, TTPCore: forwards the user's privacy choice to the ad networks.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

import android.content.Context;

import com.privotec.ttplugins.ttpcore.common.TTPConsentData;

public interface TTPForwardConsent {
    void setConsent(Context context, TTPConsentData consentData);
}
