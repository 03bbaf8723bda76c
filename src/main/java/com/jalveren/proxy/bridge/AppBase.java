/*
 * Application base that, only in the app's main process, registers lifecycle callbacks, then asks
 * the SDK implementation, by class name, to set its tag and to handle app creation, logging each
 * result.
 */
package com.jalveren.proxy.bridge;

import android.util.Log;

import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.JalverenApp;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.util.AppUtil;

public abstract class AppBase extends JalverenApp {
    private static final String logTag = AppBase.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtil.init();
        // The process name must equal the package name, so other processes of the app skip setup.
        // AppUtil.init still runs in every process.
        if (getPackageName().equals(AppUtil.getProcessName(this, android.os.Process.myPid()))) {
            setupApp();
        }
    }

    private void setupApp() {
        registerActivityLifecycleCallbacks();
        setSdkTag();
        notifyAppCreate();
    }

    private void setSdkTag() {
        JalverenSDK.invokeSDKMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "setSDKTag",
                "", new SDKCallback() {
                    @Override
                    public void onResult(String biz, int code, Object data) {
                        Log.i(logTag, "jalveren sdk set tag result: code=" + code + ", msg=" + data.toString());
                    }
                });
    }

    private void notifyAppCreate() {
        JalverenSDK.invokeSDKMethod(this, "com.jalveren.sdk.impl.JalverenSDKImpl", "onAppCreate",
                "", new SDKCallback() {
                    @Override
                    public void onResult(String biz, int code, Object data) {
                        Log.i(logTag, "application create result: code=" + code + ", msg=" + data.toString());
                    }
                });
    }
}
