// Stand-in for the host, TTPCore: the session manager and the session state a resume reports.
package com.privotec.ttplugins.ttpcore;

public class TTPSessionMgr {
    public enum SessionState { RESUMED }
}
