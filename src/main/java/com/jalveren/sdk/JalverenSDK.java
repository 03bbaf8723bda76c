/*
 * Defines the contract an SDK adapter fills in. Core operations such as init, login, pay and exit
 * are abstract, while share, record and the activity lifecycle hooks default to empty bodies, so
 * subclasses override only what they need. reportKillProcess is a helper that routes an event
 * through the invokeSDKMethod inherited from JalverenCore.
 */
package com.jalveren.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.core.JalverenCore;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.util.AppUtil;

public abstract class JalverenSDK extends JalverenCore {

    /**
     * A public static flag shared by every subclass and writable from anywhere; it starts true,
     * and nothing in this class reads it.
     */
    public static boolean showCustomPermissionDialog = true;

    abstract public void init(Activity activity, String channelInfo, SDKCallback callback);

    abstract public void login(Activity activity, String params, SDKCallback callback);

    abstract public void logout(Activity activity, String params, SDKCallback callback);

    abstract public void setSDKTag(Context context, String roleName, SDKCallback callback);

    public void share(Activity activity, String params, SDKCallback callback) {};

    abstract public void pay(Activity activity, String payInfo, SDKCallback callback);

    public void record(Activity activity, String params, SDKCallback callback) {};

    abstract public void exit(Activity activity, String quitInfo, SDKCallback callback);

    abstract public void onAppCreate(Context context, String params, SDKCallback callback);

    public void onCreate(Activity activity, String params) {};

    public void onResume(Activity activity, String params) {};

    public void onPause(Activity activity, String params) {};

    public void onDestroy(Activity activity, String params) {};

    public void onStart(Activity activity, String params) {};

    public void onRestart(Activity activity, String params) {};

    public void onStop(Activity activity, String params) {};

    public void onNewIntent(Activity activity, String params, Intent intent) {};

    public void onActivityResult(Activity activity, String params, Intent intent) {};

    public void onAttachedToWindow(Activity activity, String params) {};

    public void doAfterEnterGameLobby(Activity activity, String params) {};

    /**
     * Sends the JSON {"umengEvent":"onKillProcess"} as the parameter string, with method name
     * doAction, to the class name that AppUtil.getSdkClassName returns for "Umeng", handing the
     * caller's callback through to invokeSDKMethod.
     */
    protected void reportKillProcess(Activity activity, SDKCallback callback) {
        JSONObject reqInfo = new JSONObject();
        reqInfo.put("umengEvent", "onKillProcess");
        String reflectClass = AppUtil.getSdkClassName("Umeng");
        invokeSDKMethod(activity, reflectClass, "doAction", reqInfo.toJSONString(), callback);
    }
}
