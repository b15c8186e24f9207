// Stand-in for the host, TTPCore: tells the app to pause or resume its own popups.
package com.privotec.ttplugins.ttpcore.interfaces;

public interface PopupNotifier {
    enum Action { PAUSE, RESUME }

    void requestPopupAction(Action action, String requester);
}
