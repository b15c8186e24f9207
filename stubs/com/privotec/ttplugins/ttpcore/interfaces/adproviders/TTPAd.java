// Stand-in for the host, TTPCore: one ad of a network.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

public interface TTPAd {
    String getAdNetwork();

    String getAdapterResponseInfo();
}
