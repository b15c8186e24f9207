// Stand-in for the host, TTPCore: a plug-in service.
package com.privotec.ttplugins.ttpcore.interfaces.internal;

public interface TTPService {
    String getServiceVersion();
}
