// Stand-in for the game plug-in framework's pay plug-in interface (host program, not served by any registry).
package com.game.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
    String getOrderId();

    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    void payForProduct(Hashtable<String, String> info);

    void setDebugMode(boolean debug);
}
