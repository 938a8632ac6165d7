// Stand-in for the game plug-in framework's HTTP reply listener (host program, not served by any registry).
package com.game.Util;

public interface SdkHttpListener {
    void onResponse(String response);

    void onError();
}
