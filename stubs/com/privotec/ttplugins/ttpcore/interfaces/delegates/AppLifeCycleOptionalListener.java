// Stand-in for the host, TTPCore: a listener of the app's resume and pause.
package com.privotec.ttplugins.ttpcore.interfaces.delegates;

import com.privotec.ttplugins.ttpcore.TTPSessionMgr;

public interface AppLifeCycleOptionalListener {
    void onResume(TTPSessionMgr.SessionState sessionState);

    void onPaused();
}
