// Stand-in for the game plug-in framework's activity lifecycle callback (host program, not served by any registry).
package com.game.framework;

import android.content.Intent;

public interface IActivityCallback {
    void onPause();

    void onResume();

    void onStop();

    void onRestart();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
