package com.jalveren.sdk.core;

import android.app.Activity;

/**
 * 该接口提供了执行模块逻辑和回调的接口
 */
public interface Controller extends NotProguard {

    /**
     * 执行关于模块的具体逻辑
     * @param activity
     * @param data
     * @param callback
     */
    void doCtrl(Activity activity, String data, SDKCallback callback);
}
