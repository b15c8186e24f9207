// Stand-in for the host, TTPCore: the sources of what the popup manager shows.
package com.privotec.ttplugins.ttpcore.enums;

public enum TTPsourceType { TTP_REWARDED_INTERSTITIAL, TTP_REWARDED_INTERSTITIAL_POPUP }
