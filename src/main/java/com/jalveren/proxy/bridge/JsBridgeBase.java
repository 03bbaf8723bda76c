/*
 * Sends native results to the Cocos2d-x JavaScript side. putResult asks the subclass's
 * buildResultJson for a JSON string, escapes it into a GameBridge.callGame('...') script and
 * evaluates that script on the GL thread.
 */
package com.jalveren.proxy.bridge;

import android.util.Log;

import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.model.ResultBase;
import com.jalveren.sdk.store.InfoStore;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public abstract class JsBridgeBase extends InfoStore {
    private static final String logTag = JsBridgeBase.class.getSimpleName();

    abstract String buildResultJson(String action, ResultBase result);

    @Override
    protected void putResult(String action, ResultBase result) {
        Log.i(logTag, "native call game: action=" + action + ", result=" + result);

        // getBoolean gives false until something stores true under isEngineReady, so results
        // produced before then are dropped, not queued.
        if (!DataStore.getInstance().getBoolean("isEngineReady")) {
            Log.w(logTag, "evalstring failed: game engine not ready");
            return;
        }

        // escape the JSON so it stays inside the single-quoted JS string literal
        final String script = String.format("GameBridge.callGame('%s')", buildResultJson(action, result).replace("\\", "\\\\").replace("'", "\\'"));

        ActivityImpl.getContext().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
