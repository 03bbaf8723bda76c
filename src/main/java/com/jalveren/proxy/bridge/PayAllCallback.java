/*
 * Forwards every SDK result, unchanged, to the game under the name "payAll".
 */
package com.jalveren.proxy.bridge;

import com.jalveren.sdk.core.SDKCallback;

final class PayAllCallback implements SDKCallback {
    @Override
    public void onResult(String cmd, int code, Object data) {
        GameBridge.callGame("payAll", code, data);
    }
}
