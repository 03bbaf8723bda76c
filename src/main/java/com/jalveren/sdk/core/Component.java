package com.jalveren.sdk.core;

import android.app.Activity;

/**
 * 该类提供了获取组件名称和生命周期的接口
 */
public abstract class Component implements NotProguard {

    private String compName = null;

    /**
     * Components are created by class name with newInstance in JalverenCore, so each subclass needs
     * a public no-argument constructor.
     */
    protected Component() {
    }

    /**
     * 获取组件名称
     * @return
     */
    public String getCompName() {
        return compName;
    }

    /**
     * 启动组件，在全局变量中设置服务参数，启动服务等
     * @param activity
     * @param data
     * @param callback
     */
    public abstract void start(Activity activity, String data, SDKCallback callback);

    /**
     * 组件启动完成后需要做的处理
     * @param activity
     * @param callback
     */
    public abstract void afterStart(Activity activity, SDKCallback callback);

    /**
     * 停止组件，例如关闭服务等
     * @param activity
     * @param callback
     */
    public abstract void stop(Activity activity, SDKCallback callback);
}
