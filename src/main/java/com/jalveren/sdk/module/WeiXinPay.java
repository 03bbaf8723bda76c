/*
 * Runs a WeChat payment in two stages. doAction checks the appId in DataStore, the helper-provided
 * IWXAPI and the installed client. It then decodes the Base64 item name in params and sends all
 * params to an order URL derived from notifyUrl. If that request succeeds and its JSON body has
 * code 0, the data object's fields fill a PayReq, which is sent on the activity's UI thread with
 * orderNo as extData. Each failure goes to sdkCallback, with -102 for a missing client and 1
 * otherwise; start only reports success and stop does nothing.
 */
package com.jalveren.sdk.module;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.module.phoneulogin.R;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.core.Module;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.module.weixin.WeChatHelper;
import com.jalveren.sdk.util.AppUtil;
import com.jalveren.sdk.util.HttpRequestUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * 微信支付
 */
public class WeiXinPay extends Module {

    private static final String TAG = WeiXinPay.class.getSimpleName();

    /**
     * 设置module的标记
     *
     * @param context 安卓上下文对象
     */
    @Override
    public void setSDKTag(Context context) {
        // Builds the same tag from the same string resources as WeiXinLogin, under the shared
        // "sdkTag" key.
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
        sdkCallback.onResult("", 0, "weixin pay module start succ");
    }

    /**
     * 模块具体功能实现入口方法
     *
     * @param activity       当前Activity
     * @param params         本module所需的参数
     * @param sdkCallback    sdk级别的callback
     */
    @Override
    public void doAction(final Activity activity, String params, final SDKCallback sdkCallback) {
        try {
            String appId = (String) DataStore.getInstance().get("weixin_appId");
            if (appId == null) {
                Log.e(TAG, "weixin appId is null");
                sdkCallback.onResult("", 1, "weixin appId is null");
                return;
            }

            // Only the appId is copied to the helper here; WeChatHelper.appSecret is left as it
            // is.
            WeChatHelper.appId = appId;

            // Declared final so the anonymous callback and Runnable below can use it.
            final IWXAPI wxapi = WeChatHelper.getApi(activity);
            if (wxapi == null) {
                sdkCallback.onResult("", 1, "wxapi is null");
                return;
            }

            if (!wxapi.isWXAppInstalled()) {
                sdkCallback.onResult(
                        "",
                        -102,
                        "weixin client not installed");
                Log.w(TAG, "weixin login failed: weixin client not installed");
                return;
            }

            // Params are parsed only after the client checks, so a missing client is reported
            // before any param error.
            JSONObject paramData = JSON.parseObject(params);
            String notifyUrl = paramData.getString("notifyUrl");
            if (TextUtils.isEmpty(notifyUrl)) {
                sdkCallback.onResult("", 1, "weixin pay failed: notifyUrl is null");
                return;
            }
            // Decodes with NO_WRAP, builds the String in the platform default charset, and
            // replaces the Base64 value in paramData so the order request carries the plain name.
            // A missing itemName makes decode throw, which ends in the outer catch.
            String itemName = new String(Base64.decode(paramData.getString("itemName"), Base64.NO_WRAP));
            paramData.put("itemName", itemName);

            final String orderNo = paramData.getString("orderNo");
            // The order URL is notifyUrl with "PuWechatNotify" replaced by "PuWechatNotifyOrder",
            // e.g. .../PuWechatNotify becomes .../PuWechatNotifyOrder; a URL without that text is
            // requested unchanged.
            HttpRequestUtils.httpGet(
                    notifyUrl.replace("PuWechatNotify", "PuWechatNotifyOrder"),
                    AppUtil.toMap(paramData),
                    null,
                    new HttpRequestUtils.ResultCallback() {
                        @Override
                        public void onResult(int code, String msg) {
                            Log.d(TAG, "get weixin pay order: code=" + code + ", msg=" + msg);
                            // A nonzero code here is a failure of the HTTP request itself, checked
                            // before the body is parsed.
                            if (0 != code) {
                                sdkCallback.onResult("", 1, "weixin pay failed: errmsg=" + msg);
                                return;
                            }

                            try {
                                final JSONObject orderResult = JSON.parseObject(msg);
                                // The body must be JSON with code 0; otherwise its data field is
                                // read as a string and passed on as the error message.
                                if (orderResult.getIntValue("code") != 0) {
                                    sdkCallback.onResult("", 1, "weixin pay failed: errmsg=" + orderResult.getString("data"));
                                    return;
                                }

                                // The PayReq is built and sent on the activity's UI thread. This
                                // try covers only parsing, since the Runnable runs later and has
                                // its own catch.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject payData = orderResult.getJSONObject("data");
                                            PayReq req = new PayReq();
                                            // Each PayReq field is copied from the data object by
                                            // its lower-case key; a missing key leaves that field
                                            // null.
                                            req.appId = payData.getString("appid");
                                            req.partnerId = payData.getString("partnerid");
                                            req.prepayId = payData.getString("prepayid");
                                            req.nonceStr = payData.getString("noncestr");
                                            req.timeStamp = payData.getString("timestamp");
                                            req.packageValue = payData.getString("package");
                                            req.sign = payData.getString("sign");
                                            // orderNo goes into extData, which the pay response
                                            // carries back.
                                            req.extData = orderNo;
                                            // Success ends at sendReq without a callback from this
                                            // method.
                                            wxapi.sendReq(req);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                            sdkCallback.onResult("", 1, "weixin pay failed: errmsg=" + ex.getMessage());
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                sdkCallback.onResult("", 1, "weixin pay failed: errmsg=" + ex.getMessage());
                            }
                        }
                    }
            );
        } catch (Exception ex) {
            ex.printStackTrace();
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

    }
}
