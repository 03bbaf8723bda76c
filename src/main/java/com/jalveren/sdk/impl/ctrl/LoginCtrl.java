/*
 * Drives the Vivo account login and has a server verify its token before reporting success. doCtrl
 * keeps the activity in a static field and the callback in the singleton, registers the instance
 * as the Vivo account listener and starts login. The Vivo SDK then calls onVivoAccountLogin,
 * onVivoAccountLogout or onVivoAccountLoginCancel, which all report through that stored callback,
 * so doCtrl must run first. A verified login yields a LoginParams holding the open id and auth
 * token and then a sign-in event for the "Umeng" module; logout sends a sign-off event.
 */
package com.jalveren.sdk.impl.ctrl;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.Controller;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.model.LoginParams;
import com.jalveren.sdk.util.AppUtil;
import com.jalveren.sdk.util.HttpPostUtils;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;
import java.util.Map;

public class LoginCtrl implements Controller, VivoAccountCallback {

    private static final String TAG = LoginCtrl.class.getSimpleName();

    /**
     * Replaced on every doCtrl, so account events always go to the most recent login caller.
     */
    private SDKCallback callback;
    private static LoginCtrl instance;
    /**
     * The activity from the last doCtrl, reused by the account callbacks for metadata lookups and
     * module calls.
     */
    private static Context context;
    private LoginCtrl(){

    }

    public static  LoginCtrl getInstance(){
        if (instance == null) {
            instance = new LoginCtrl();
        }
        return instance;
    }

    @Override
    public void doCtrl(Activity activity, String params, SDKCallback callback) {
        Log.d(TAG, "vivo login start, params = " + params);
        context = activity;
        this.callback = callback;
        try{
            // The listener is registered before login starts so that Vivo's account events reach
            // this instance; an exception from either call is reported as code 1.
            VivoUnionSDK.registerAccountCallback(activity,this);
            VivoUnionSDK.login(activity);
        }catch(Exception e) {
            e.printStackTrace();
            callback.onResult("",1,"vivo login failed: errmsg="+e.getMessage());
        }
    }

    @Override
    public void onVivoAccountLogin(String userName, final String openId, final String authToken) {
        Log.d(TAG, "vivo onVivoAccountLogin: openId = " + openId);
        String appId = AppUtil.getMetaData(context, "vivo.appid").replace("appid=", "");
        try{

            JSONObject paramObj = new JSONObject();
            paramObj.put("appId", appId);
            paramObj.put("openid", openId);
            paramObj.put("authToken", authToken);

            // 将登录信息发给服务器校验
            Map<String, String> params = new HashMap<String, String>();
            params.put("service", "vivoCheck");
            String dataInfo = String.valueOf(paramObj);
            // The server receives two form fields: service "vivoCheck" and dataInfo, the JSON text
            // with keys appId, openid and authToken.
            params.put("dataInfo", dataInfo);

            Log.w(TAG, "url======"+AppUtil.getMetaData(context,"JALVEREN_THIRD_STRONGAUTH_URL_KEY"));
            // The check runs asynchronously, so this method returns before any result; the
            // surrounding try covers building and sending the request, not onResponse.
            HttpPostUtils.postAsync(AppUtil.getMetaData(context,"JALVEREN_THIRD_STRONGAUTH_URL_KEY"), params, new HttpPostUtils.StringCallback(){
                @Override
                public void onResponse(String response) {
                    JSONObject retObj = JSON.parseObject(response);
                    // A null parse result is reported as failure.
                    if (retObj == null) {
                        callback.onResult("",1,"vivo login failed");
                        return;
                    }
                    int code = retObj.getInteger("code");
                    String data = retObj.getString("data");
                    Log.w(TAG, "code="+code+"data"+data);
                    // Only code 0 from the server counts as verified; any other code is reported
                    // as code 1.
                    if(code == 0) {
                        LoginParams userInfo = new LoginParams();
                        userInfo.setUserId(openId);
                        Log.d(TAG, "authToken received");
                        userInfo.setAccessToken(authToken);
                        Log.d(TAG, "userInfo " + userInfo);
                        // Success is reported before the sign-in event is sent, so that event's
                        // outcome never changes the login result.
                        callback.onResult("",0, userInfo);
                        // 事件上报sdk
                        JSONObject reqInfo = new JSONObject();
                        reqInfo.put("umengEvent","onProfileSignIn");
                        reqInfo.put("provider", "vivo");
                        reqInfo.put("userId",openId);
                        JalverenSDK.invokeSDKMethod(context,AppUtil.getSdkClassName("Umeng"), "doAction", reqInfo.toJSONString(), new SDKCallback() {
                            @Override
                            public void onResult(String message, int errorCode, Object o) {
                                Log.i(TAG,(String) o);
                            }
                        });
                    } else {
                        callback.onResult("",1,"vivo login failed");
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onVivoAccountLogout(int errCode) {
        Log.d(TAG, "vivo onVivoAccountLogout: errCode = " + errCode);
        //事件上报登出
        JSONObject reqInfo = new JSONObject();
        reqInfo.put("umengEvent","onProfileSignOff");
        JalverenSDK.invokeSDKMethod(context,AppUtil.getSdkClassName("Umeng"), "doAction", reqInfo.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String message, int errorCode, Object o) {
                Log.i(TAG,(String) o);
            }
        });
        // Logout is reported as success whatever errCode is; errCode is only logged.
        callback.onResult("",0,"vivo logout succ");
    }

    @Override
    public void onVivoAccountLoginCancel() {
        Log.d(TAG, "vivo onVivoAccountLoginCancel start");
        // Cancel has its own status -101, distinct from failure code 1, so callers can tell the
        // two apart.
        callback.onResult("", -101, "vivo login cancel");
    }
}
