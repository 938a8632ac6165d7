// Stand-in for the game plug-in framework's ad-tracking plug-in interface (host program, not served by any registry).
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceAdTracking {
    void onRegister(String accountId);

    void onLogin(Hashtable<String, String> params);

    void onPay(Hashtable<String, String> params);

    void trackEvent(String eventId);

    void trackEvent(String eventId, Hashtable<String, String> params);

    boolean isFunctionSupported(String functionName);

    String getPluginVersion();

    String getSDKVersion();
}
