/*
 * Starts a WeChat authorization request for login. start only reports success. doAction checks
 * that loginType is 3 and copies the appId and optional appKey from DataStore into the static
 * WeChatHelper fields. It then gets the IWXAPI from the helper, checks that the WeChat client is
 * installed and sends a SendAuth request. stop unregisters and detaches the same helper-provided
 * API. Failures are reported through sdkCallback with code 1, or with -102 for a missing client.
 */
package com.jalveren.sdk.module;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.module.phoneulogin.R;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.core.Module;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.module.weixin.WeChatHelper;
import com.jalveren.sdk.util.AppUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信登陆
 */
public class WeiXinLogin extends Module {

    private static final String TAG = WeiXinLogin.class.getSimpleName();

    /**
     * 设置module的标记
     *
     * @param context 安卓上下文对象
     */
    @Override
    public void setSDKTag(Context context) {
        // The tag is written under the shared "sdkTag" key, the same key that WeiXinPay and
        // WeiXinShare write from the same two string resources.
        DataStore.getInstance().put(
                "sdkTag",
                AppUtil.buildSdkTag(
                        context.getResources().getString(R.string.weixinLoginModuleVersion),
                        context.getResources().getString(R.string.weixinLoginModuleName)));
    }

    /**
     * 模块启动方法
     *
     * @param activity       当前Activity
     * @param params         本module所需的参数
     * @param sdkCallback    sdk级别的callback
     */
    @Override
    public void start(Activity activity, String params, final SDKCallback sdkCallback) {
        // 启动成功
        sdkCallback.onResult("", 0, "weixin login module start succ");
    }

    /**
     * 模块具体功能实现入口方法
     *
     * @param activity       当前Activity
     * @param params         本module所需的参数
     * @param sdkCallback    sdk级别的callback
     */
    @Override
    public void doAction(Activity activity, String params, final SDKCallback sdkCallback) {
        Log.i(TAG, "login using weixin account");
        try {
            // Any exception from here on, such as unparsable params, falls to the catch below and
            // is reported as code 1 with the exception message.
            JSONObject paramData = JSONObject.parseObject(params);
            // getIntValue yields 0 when the key is absent, so params of "{}" is rejected with
            // "invalid login type: loginType=0".
            int loginType = paramData.getIntValue("loginType");
            // 3 为微信登录
            if (3 != loginType) {
                sdkCallback.onResult("",
                        1,
                        "invalid login type: loginType=" + loginType);
                return;
            }

            String appId = (String) DataStore.getInstance().get("weixin_appId");
            if (null == appId) {
                Log.e(TAG, "weixin appId is null");
                sdkCallback.onResult("", 1, "weixin appId is null");
                return;
            }

            // The appId is stored on the static helper before getApi is called, so the API is
            // requested with the id from DataStore already in place.
            WeChatHelper.appId = appId;
            // The appKey is optional: when DataStore has none, WeChatHelper.appSecret keeps
            // whatever value it held before.
            String appKey = (String) DataStore.getInstance().get("weixin_appKey");
            if (appKey != null) {
                WeChatHelper.appSecret = appKey;
            }

            IWXAPI wxapi = WeChatHelper.getApi(activity);
            if (wxapi == null) {
                sdkCallback.onResult("", 1, "wxapi is null");
                return;
            }

            // -102 separates a missing client from the other failures, which all use code 1.
            if (!wxapi.isWXAppInstalled()) {
                sdkCallback.onResult(
                        "",
                        -102,
                        "weixin client not installed");
                Log.w(TAG, "weixin login failed: weixin client not installed");
                return;
            }

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "jalveren_wechat_login";
            // On success no callback is made here; sendReq only dispatches the request.
            wxapi.sendReq(req);
        } catch (Exception ex) {
            sdkCallback.onResult("", 1, ex.getMessage());
        }
    }

    /**
     * 模块核心功能执行完毕,停止功能使用核心接口
     *
     * @param activity     当前Activity
     * @param sdkCallback  sdk级别的callback
     */
    @Override
    public void stop(Activity activity, SDKCallback sdkCallback) {
        // 终止功能使用，释放资源
        IWXAPI wxapi = WeChatHelper.getApi(activity);
        if (wxapi == null) {
            sdkCallback.onResult("", 1, "wxapi is null");
            return;
        }

        // The API is unregistered and then detached before code 0 is reported.
        wxapi.unregisterApp();
        wxapi.detach();
        sdkCallback.onResult("", 0, "");
    }
}
