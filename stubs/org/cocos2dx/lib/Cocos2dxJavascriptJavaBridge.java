/*
 * Stand-in for the Cocos2d-x JavaScript bridge, which cannot run here: instead of evaluating the
 * script in the engine it logs it, so a run and the tests can read what reached the game.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = Cocos2dxJavascriptJavaBridge.class.getSimpleName();

    /**
     * Logs the script that the engine would evaluate.
     */
    public static int evalString(String value) {
        Log.i(TAG, value);
        // Always 0, as no script runs.
        return 0;
    }
}
