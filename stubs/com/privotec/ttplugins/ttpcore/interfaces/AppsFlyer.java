// Stand-in for the host, TTPCore: its AppsFlyer service.
package com.privotec.ttplugins.ttpcore.interfaces;

public interface AppsFlyer {
}
