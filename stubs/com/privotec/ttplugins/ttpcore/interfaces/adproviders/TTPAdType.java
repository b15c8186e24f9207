// Stand-in for the host, TTPCore: the types of ad.
package com.privotec.ttplugins.ttpcore.interfaces.adproviders;

public enum TTPAdType { INTERSTITIALS, REWARDED_INTERSTITIALS }
