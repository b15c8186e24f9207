// Stand-in for the host, TTPCore: a listener of the no-ads purchase.
package com.privotec.ttplugins.ttpcore.interfaces.internal;

public interface TTPNoAdsItemPurchased {
    void noAdsPurchased(boolean value);
}
