/*
 * Answers calls from the game script by action name. getString dispatches each action to a
 * BridgeMethods helper, passing the current activity from ActivityBase, and returns a string.
 * buildResultJson formats the results that the inherited putResult later pushes back into the
 * game. Query actions such as getAppInfo both push their answer through GameBridge.callGame with
 * code 0 and return it. Most other actions start work and return the placeholder "default_return".
 */
package com.jalveren.proxy.bridge;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.model.LocationInfo;
import com.jalveren.sdk.model.ResultBase;

class NativeActionHandler extends JsBridgeBase {
    private static final String logTag = NativeActionHandler.class.getSimpleName();
    /**
     * Created lazily on the first getInstance call; the synchronized method makes concurrent first
     * calls share one instance.
     */
    private static NativeActionHandler instance = null;

    static synchronized NativeActionHandler getInstance() {
        if (instance == null) {
            instance = new NativeActionHandler();
        }
        return instance;
    }

    /**
     * Returns the direct answer for query actions, "default_return" for actions whose outcome this
     * return value does not carry, and "invalid_action" for any name not listed. Matching is exact
     * and case-sensitive, so "Copy" falls through to "invalid_action".
     */
    @Override
    protected String getString(String action, String param) {
        Log.i(logTag, "game call native: action=" + action + ", param=" + param);

        // Switching on a String calls action.hashCode(), so a null action throws
        // NullPointerException here rather than returning "invalid_action".
        switch (action) {
            // The same JSONObject is sent to the game and serialized for the return value, so both
            // carry identical content.
            case "getAppInfo":
                JSONObject appInfo = BridgeMethods.getSdkInfo(ActivityBase.getActivity());
                GameBridge.callGame(action, 0, appInfo);
                return appInfo.toJSONString();
            case "login":
                BridgeMethods.login(ActivityBase.getActivity(), param);
                return "default_return";
            case "logout":
                BridgeMethods.logout(ActivityBase.getActivity(), param);
                return "default_return";
            case "pay":
                BridgeMethods.pay(ActivityBase.getActivity(), param);
                return "default_return";
            case "yundun":
                BridgeMethods.doYunDun(ActivityBase.getActivity(), param);
                return "default_return";
            case "nciicCheck":
                BridgeMethods.checkRealName(ActivityBase.getActivity(), param);
                return "default_return";
            case "getLocation":
                LocationInfo locationInfo = BridgeMethods.getLocationInfo();
                // The LocationInfo bean is serialized and reparsed to get a JSONObject for
                // callGame; the return value is the same serialization as a plain string.
                GameBridge.callGame(action, 0, JSON.parseObject(JSON.toJSONString(locationInfo)));
                return JSON.toJSONString(locationInfo);
            case "isSdkInited":
                Boolean isSdkInited = BridgeMethods.isSdkInited();
                GameBridge.callGame(action, 0, isSdkInited);
                // String.valueOf on the Boolean yields "true" or "false", or "null" if the helper
                // returned null.
                return String.valueOf(isSdkInited);
            case "accountBind":
                BridgeMethods.bindAccount(ActivityBase.getActivity(), param);
                return "default_return";
            case "forgotPassword":
                BridgeMethods.forgotPassword(ActivityBase.getActivity(), param);
                return "default_return";
            case "resetPassword":
                BridgeMethods.resetPassword(ActivityBase.getActivity(), param);
                return "default_return";
            case "smsSend":
                BridgeMethods.sendSms(ActivityBase.getActivity(), param);
                return "default_return";
            case "jpush":
                BridgeMethods.jpush(ActivityBase.getActivity(), param);
                return "default_return";
            case "share":
                BridgeMethods.share(ActivityBase.getActivity(), param);
                return "default_return";
            case "exit":
                BridgeMethods.exit(ActivityBase.getActivity(), param);
                return "default_return";
            case "getAPKDir":
                String apkBasePath = BridgeMethods.getDownloadDir(ActivityBase.getActivity());
                // String.valueOf turns a null directory into the text "null" for both the pushed
                // value and the return, instead of throwing.
                GameBridge.callGame(action, 0, String.valueOf(apkBasePath));
                return String.valueOf(apkBasePath);
            case "installAPK":
                BridgeMethods.installApk(ActivityBase.getActivity(), param);
                return "default_return";
            // Both action names reach the same copy helper.
            case "copyData":
            case "copy":
                BridgeMethods.copy(ActivityBase.getActivity(), param);
                return "default_return";
            case "paste":
                BridgeMethods.paste(ActivityBase.getActivity());
                return "default_return";
            case "vibrate":
                BridgeMethods.vibrate(ActivityBase.getActivity(), param);
                return "default_return";
            case "getNetworkType":
                JSONObject networkInfo = BridgeMethods.getNetworkInfo(ActivityBase.getActivity());
                GameBridge.callGame(action, 0, networkInfo);
                return networkInfo.toJSONString();
            // Unlike the other queries, the battery level is only returned, never pushed through
            // GameBridge.callGame.
            case "getBattery":
                Context context = ActivityBase.getActivity();
                return String.valueOf(BridgeMethods.getBatteryPercent(context));
            case "umeng":
                BridgeMethods.umeng(ActivityBase.getActivity(), param);
                return "default_return";
            case "captcha":
                BridgeMethods.showCaptcha(ActivityBase.getActivity(), param);
                return "default_return";
            case "tracking":
                BridgeMethods.tracking(ActivityBase.getActivity(), param);
                return "default_return";
            case "toutiao":
                BridgeMethods.toutiao(ActivityBase.getActivity(), param);
                return "default_return";
            case "payH5Weixin":
                BridgeMethods.payH5Weixin(ActivityBase.getActivity(), param);
                return "default_return";
            case "payHuichao":
                BridgeMethods.payHuichao(ActivityBase.getActivity(), param);
                return "default_return";
            case "payAlipay":
                BridgeMethods.payAlipay(ActivityBase.getActivity(), param);
                return "default_return";
            case "gvoice":
                BridgeMethods.gvoice(ActivityBase.getActivity(), param);
                return "default_return";
            // This action hands BridgeMethods the static handler from ActivityBase instead of an
            // activity.
            case "displayGameUI":
                BridgeMethods.notifyHandler(ActivityBase.handler);
                return "default_return";
            case "loadRewardAd":
                BridgeMethods.addRewardAd(ActivityBase.getActivity(), param);
                return "default_return";
            case "showRewardAd":
                BridgeMethods.addRewardAdType0(ActivityBase.getActivity(), param);
                return "default_return";
            case "BannerAd":
                BridgeMethods.addBannerAd(ActivityBase.getActivity(), param);
                return "default_return";
            case "NativeAd":
                BridgeMethods.addInfomationAd(ActivityBase.getActivity(), param);
                return "default_return";
            case "collectOcean":
                BridgeMethods.ocean(ActivityBase.getActivity(), param);
                return "default_return";
            case "bingWechat":
                BridgeMethods.weixinLogin(ActivityBase.getActivity(), param);
                return "default_return";
            case "inviteFriends":
                BridgeMethods.weixinShare(ActivityBase.getActivity(), param);
                return "default_return";
            // The permission check result string is returned as is, with no callGame push.
            case "checkPermission":
                return BridgeMethods.checkStoragePermission(ActivityBase.getActivity());
            case "getPermission":
                BridgeMethods.exitApp(ActivityBase.getActivity(), param);
                return "default_return";
            case "getPhoto":
                BridgeMethods.getPhoto(ActivityBase.getActivity(), param);
                return "default_return";
            // getNotchHeight returns whatever getScreenInfo builds, again without a push.
            case "getNotchHeight":
                return BridgeMethods.getScreenInfo();
        }
        return "invalid_action";
    }

    /**
     * Builds an object with action, code and msg keys, for example action "pay" with code 0 and
     * msg "ok"; JsBridgeBase then escapes it into the callGame script. If result is null, getCode
     * throws, the exception is printed, and the returned object holds only the action key.
     */
    @Override
    String buildResultJson(String action, ResultBase result) {
        JSONObject jo = new JSONObject();

        try {
            jo.put("action", action);
            jo.put("code", result.getCode());
            jo.put("msg", result.getMsg());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
