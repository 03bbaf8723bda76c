/*
 * Static link between engine and SDK: gameCall answers engine requests through
 * NativeActionHandler, and callGame hands it a status and data result for a named engine method.
 */
package com.jalveren.proxy.bridge;

import com.jalveren.sdk.core.NotProguard;
import com.jalveren.sdk.model.ResultBase;

public class GameBridge implements NotProguard {
    /**
     * 引擎侧的sdk请求调用
     */
    public static String gameCall(String action, String params) {
        return NativeActionHandler.getInstance().getString(action, params);
    }

    /**
     * 向引擎侧回调结果
     */
    public static void callGame(String targetMethod, int status, Object data) {
        NativeActionHandler.getInstance().putResult(targetMethod, new ResultBase(status, data));
    }
}
