// Stand-in for the host, TTPCore: its eCPM service.
package com.privotec.ttplugins.ttpcore.interfaces;

public interface ECPMService {
}
