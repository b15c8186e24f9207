// Stand-in for the host, TTPCore: the Facebook plug-in's service type.
package com.privotec.ttplugins.ttpcore.interfaces;

public interface Facebook {
}
