// Stand-in for the host, TTPCore: its popup manager, which decides what may show when.
package com.privotec.ttplugins.ttpcore.interfaces;

import com.privotec.ttplugins.ttpcore.enums.TTPsourceType;

public interface PopupMgr {
    boolean shouldShow(TTPsourceType sourceType);

    void onRequestShow(TTPsourceType sourceType);

    void onShow(TTPsourceType sourceType, String location, String adNetwork);

    void onDidShow(TTPsourceType sourceType);

    void onShowFailed(TTPsourceType sourceType);

    void onClose(TTPsourceType sourceType);
}
