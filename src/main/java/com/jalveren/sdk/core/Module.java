package com.jalveren.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 该类提供了模块动作和回调的接口
 */
public abstract class Module implements NotProguard {

    private String moduleName = null;

    /**
     * Modules are created by class name with newInstance in JalverenCore, so subclasses need a
     * public no-argument constructor and must live in com.jalveren.sdk.module.
     */
    protected Module() {
    }

    /**
     * 获取模块名称
     * @return
     */
    public String getModuleName() {
        return moduleName;
    }

    /**
     * 启动模块(实际需要重写实现)
     * @param activity
     * @param data
     * @param callback
     */
    public abstract void start(Activity activity, String data, SDKCallback callback);

    /**
     * 执行关于模块的具体逻辑，逻辑格式从json串传入
     * @param activity
     * @param data
     * @param callback
     */
    public abstract void doAction(Activity activity, String data, SDKCallback callback);

    /**
     * 停止模块，实现停止逻辑(实际需要重写实现)
     * @param activity
     * @param callback
     */
    public abstract void stop(Activity activity, SDKCallback callback);

    /**
     * 设置该模块的SDKTag
     * @param context
     */
    public abstract void setSDKTag(Context context);

    /**
     * Does nothing by default. Override it to handle data returned from an extra activity.
     */
    public void onActivityResult(Activity activity, String data, Intent intent){

    }
}
