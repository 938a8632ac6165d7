// Stand-in for the game plug-in framework's login/init callback (host program, not served by any registry).
package com.game.framework;

public interface ILoginCallback {
    void onSuccessed(int code, String msg);

    void onFailed(int code, String msg);
}
