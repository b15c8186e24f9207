// Stand-in for the host, TTPCore: sends a message to the Unity game.
package com.privotec.ttplugins.ttpcore.interfaces.internal;

public interface TTPUnityMessenger {
    void unitySendMessage(String message, String data);
}
