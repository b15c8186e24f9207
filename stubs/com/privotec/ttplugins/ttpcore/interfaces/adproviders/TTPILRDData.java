// Stand-in for the host, TTPCore: the impression-level revenue data of one ad show.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

public interface TTPILRDData {
    double getRevenue();
}
