// Stand-in for the host, TTPCore: its billing service.
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.interfaces.internal.TTPNoAdsItemPurchased;

public interface Billing {
    void registerNoAdsItemPurchasedListener(TTPNoAdsItemPurchased listener);

    boolean isNoAdsItemPurchased();
}
