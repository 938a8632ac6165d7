// Stand-in for the game plug-in framework's user plug-in interface (host program, not served by any registry).
package com.game.framework;

public interface InterfaceUser {
    String getPluginId();

    String getPluginVersion();

    String getSDKVersion();

    String getUserID();

    boolean isLogined();

    boolean isSupportFunction(String functionName);

    void login();

    void setDebugMode(boolean debug);
}
