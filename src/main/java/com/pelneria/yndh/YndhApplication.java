/*
 * Passes each SDK result from AppBase to GameBridge.callGame with the action id, error code and
 * payload unchanged; the foreground and background hooks do nothing here.
 */
package com.pelneria.yndh;

import com.jalveren.proxy.bridge.AppBase;
import com.jalveren.proxy.bridge.GameBridge;

/**
 * The game's Application: hands the SDK's results to the game.
 */
public class YndhApplication extends AppBase {

    @Override
    protected void callGame(String actionId, int error, Object in) {
        GameBridge.callGame(actionId, error, in);
    }

    @Override
    protected void onAppEnterForeground() {
        // JalverenApp already tells the game.
    }

    @Override
    protected void onAppEnterBackground() {
        // JalverenApp already tells the game.
    }
}
