/*
 * Carries calls from the game side into the SDK, the account HTTP services and Android system
 * services, and sends results back through GameBridge.callGame as a callback name, an integer code
 * and a payload. In the results built here, 0 means success and a nonzero code means failure.
 * Plugin calls pass the caller's JSON string to JalverenSDK.invokeSDKMethod, with a class name
 * from AppUtil.getSdkClassName and the method "doAction". Shared state such as channel ids,
 * device, screen and location info is read from the DataStore singleton. Most operations answer
 * asynchronously through callGame, while the getters return their values directly.
 */
package com.jalveren.proxy.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.proxy.R;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.model.DeviceInfo;
import com.jalveren.sdk.model.LocationInfo;
import com.jalveren.sdk.util.AccountService;
import com.jalveren.sdk.util.ApkInstaller;
import com.jalveren.sdk.util.AppUtil;
import com.jalveren.sdk.util.DeviceUtil;
import com.jalveren.sdk.util.HttpRequestUtils;
import com.jalveren.sdk.util.PhotoPicker;
import com.jalveren.sdk.view.CaptchaDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * bridge methods between game and sdk
 */
class BridgeMethods {
    private static final String TAG = BridgeMethods.class.getSimpleName();

    private static List<String> storagePermissions = new ArrayList<String>() {{add(Manifest.permission.WRITE_EXTERNAL_STORAGE);}};

    /**
     * invoke sdk method on UI thread
     */
    private static void invokeSdkOnUi(final Activity activity, final String className, final String methodName, final String callbackName, final String jsonInfo) {
        // run on UI thread
        activity.runOnUiThread(new Runnable() {
            // Inside this Runnable the SDK call runs at once if the caller is already on the UI
            // thread, and is otherwise posted to run after this method returns; login, logout,
            // pay, exit and doYunDun all go through this path.
            @Override
            public void run() {
                // reflect to invoke sdk method
                JalverenSDK.invokeSDKMethod(activity, className, methodName, jsonInfo, new SDKCallback() {
                    @Override
                    public void onResult(String cmd, int code, Object data) {
                        // Every SDK result, whatever its code, goes to the game under
                        // callbackName, so the game side must handle failure codes on the same
                        // callback as success.
                        Log.i(TAG, "invoke result: code=" + code + ", msg=" + data.toString());
                        // call game method
                        GameBridge.callGame(callbackName, code, data);
                    }
                });
            }
        });
    }

    /**
     * send message 1 to the handler
     */
    static void notifyHandler(Handler handler) {
        // A null handler is ignored instead of failing.
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * get sdk & device info: channel id & version & imei & memory...
     */
    static JSONObject getSdkInfo(Activity activity) {
        // Each id below falls back to 0 when the key is missing or holds another type; for
        // example, a channelId stored as the Long 5L fails the Integer check and is sent as 0.
        DataStore dataStore = DataStore.getInstance();
        // get channel id
        int channelId = dataStore.get("channelId") != null && dataStore.get("channelId") instanceof Integer ? (Integer) dataStore.get("channelId") : 0;
        // get reg id
        int regId = dataStore.get("regId") != null && dataStore.get("regId") instanceof Integer ? (Integer) dataStore.get("regId") : 0;
        // get payment id
        int payId = dataStore.get("payId") != null && dataStore.get("payId") instanceof Integer ? (Integer) dataStore.get("payId") : 0;
        // get third party login flag
        boolean isThirdLogin = dataStore.get("isThirdLogin") != null && dataStore.get("isThirdLogin") instanceof Boolean ?
                               (Boolean) dataStore.get("isThirdLogin") : false;
        // get device info
        DeviceInfo deviceInfo = (DeviceInfo) dataStore.get("deviceInfo");
        // The DeviceInfo is cast without a type or null check and is dereferenced here and again
        // below, so the DataStore must already hold one before this method is called.
        Log.i(TAG, "deviceInfo=" + deviceInfo.toString());

        JSONObject objSdk = new JSONObject();
        // channel id
        objSdk.put("channelId", channelId);
        // reg id
        objSdk.put("regId", regId);
        // payment id
        objSdk.put("payId", payId);
        // third party login flag
        objSdk.put("isThirdLogin", isThirdLogin);
        // Version values are copied as stored, with no type check or default, unlike the ids
        // above.
        objSdk.put("versionName", dataStore.get("versionName"));
        objSdk.put("versionCode", dataStore.get("versionCode"));
        // imei
        objSdk.put("imei", AppUtil.encode(deviceInfo.getImei()));
        // mobile mode
        objSdk.put("mobileMode", AppUtil.encode(deviceInfo.getModel()));
        // sdk version
        objSdk.put("sdkVersion", AppUtil.encode(deviceInfo.getSdkVersion()));
        // package name
        objSdk.put("packageName", activity.getPackageName());
        // inOrOutInternet flag
        objSdk.put("inOrOutInternet", dataStore.get("inOrOutInternet"));
        // totalMemory
        objSdk.put("totalMemory", DeviceUtil.getTotalMemory(activity));
        // freeMemory
        objSdk.put("freeMemory", DeviceUtil.getFreeMemory(activity));
        // The object is returned unserialized, so the caller decides how it is sent to the game.
        return objSdk;
    }

    /**
     * is sdk inited ?
     */
    static boolean isSdkInited() {
        DataStore dataStore = DataStore.getInstance();
        // The result depends only on the flag kept in the DataStore under isSDKInited.
        return dataStore.getBoolean("isSDKInited");
    }

    /**
     * do user login
     */
    static void login(final Activity activity, final String jsonInfo) {
        // The game is answered under "login", the same name as the SDK method; logout, pay and
        // exit below follow the same one-name pattern on the same implementation class.
        invokeSdkOnUi(activity, "com.jalveren.sdk.impl.JalverenSDKImpl", "login", "login", jsonInfo);
    }


    /**
     * do user logout
     */
    static void logout(final Activity activity, final String jsonInfo) {
        invokeSdkOnUi(activity, "com.jalveren.sdk.impl.JalverenSDKImpl", "logout", "logout", jsonInfo);
    }

    /**
     * do pay
     */
    static void pay(final Activity activity, final String jsonInfo) {
        invokeSdkOnUi(activity, "com.jalveren.sdk.impl.JalverenSDKImpl", "pay", "pay", jsonInfo);
    }

    /**
     * exit sdk
     */
    static void exit(final Activity activity, final String jsonInfo) {
        invokeSdkOnUi(activity, "com.jalveren.sdk.impl.JalverenSDKImpl", "exit", "exit", jsonInfo);
    }

    /**
     * get download dir
     */
    static String getDownloadDir(Activity activity) {
        // The app's external cache dir is preferred. The external storage root is used only when
        // there is none.
        File cacheDir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is not available, and that case
        // becomes an empty path here.
        String dirPath = cacheDir != null ? cacheDir.getAbsolutePath() : "";
        // The emptiness check covers both a null cache dir and an empty path, and sends both to
        // the storage root.
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        Log.i(TAG, "download dirPath=" + dirPath);
        return dirPath;
    }

    /**
     * install apk
     */
    static void installApk(Activity activity, String jsonInfo) {
        // Expects a JSON object that carries apkPath, and sends no result to the game from here.
        JSONObject objInfo = JSONObject.parseObject(jsonInfo);
        String apkPath = objInfo.getString("apkPath");
        ApkInstaller.install(activity, apkPath);
    }

    /**
     * do YunDun action
     */
    static void doYunDun(final Activity activity, final String jsonInfo) {
        // The plugin class comes from AppUtil.getSdkClassName, and results go back under the
        // lower-case name "yundun".
        invokeSdkOnUi(activity, AppUtil.getSdkClassName("YunDun"), "doAction", "yundun", jsonInfo);
    }

    /**
     * get location info
     */
    static LocationInfo getLocationInfo() {
        DataStore dataStore = DataStore.getInstance();
        // Never returns null: when no location has been stored, a new LocationInfo is returned in
        // its place.
        return dataStore.get("locationInfo") != null ? (LocationInfo)dataStore.get("locationInfo") : new LocationInfo();
    }

    /**
     * check real name === use nciic
     */
    static void checkRealName(Activity activity, String jsonInfo) {
        // The request JSON is parsed here only to choose the failure text later; the raw string is
        // what gets sent to the service.
        final JSONObject objInfo = JSONObject.parseObject(jsonInfo);
        AccountService.checkRealName(jsonInfo, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onResult(int error, String response) {
                if (error != 0) {
                    // On failure the message is "uncheck" when the request had no realName (null
                    // or empty) and "check failed" otherwise, and the code is always 1.
                    GameBridge.callGame("nciicCheck", 1, TextUtils.isEmpty(objInfo.getString("realName")) ? "uncheck" : "check failed");
                    return;
                }
                try {
                    JSONObject objRs = JSONObject.parseObject(response);
                    // Success needs code 0 and a non-null data object; a response such as
                    // {"code":0} with no data is treated as a failure.
                    if (objRs == null || !objRs.containsKey("code") || objRs.getIntValue("code") != 0 || !objRs.containsKey("data")
                        || objRs.getJSONObject("data") == null) {
                        GameBridge.callGame("nciicCheck", 1, TextUtils.isEmpty(objInfo.getString("realName")) ? "uncheck" : "check failed");
                        return;
                    }
                    JSONObject objData = objRs.getJSONObject("data");
                    // The data must also report result 0 and a non-empty idCard before it counts
                    // as a match.
                    if (objData.getIntValue("result") != 0 || TextUtils.isEmpty(objData.getString("idCard"))) {
                        GameBridge.callGame("nciicCheck", 1, TextUtils.isEmpty(objInfo.getString("realName")) ? "uncheck" : "check failed");
                        return;
                    }
                    // The result field is removed so the game receives only the identity fields,
                    // with code 0.
                    objData.remove("result");
                    GameBridge.callGame("nciicCheck", 0, objData);
                } catch (Exception e) {
                    e.printStackTrace();
                    GameBridge.callGame("nciicCheck", 1, TextUtils.isEmpty(objInfo.getString("realName")) ? "uncheck" : "check failed");
                }
            }
        });
    }

    /**
     * bind account
     */
    static void bindAccount(Activity activity, final String jsonInfo) {
        // The outer try catches failures before the request is sent; for example, a missing
        // regType fails when it is unboxed, and the game gets code 1 with the exception message.
        try {
            Map<String, Object> mapInfo = AppUtil.toMap(JSONObject.parseObject(jsonInfo));
            int regType = (Integer)mapInfo.get("regType");
            // For regType 1, an account that AppUtil.isPhoneNumber accepts is rejected locally
            // with code -103, and no request is made.
            if (1 == regType && AppUtil.isPhoneNumber((String)mapInfo.get("account"))) {
                GameBridge.callGame("accountBind", -103, "bind account failed: common acct not allowed phone number");
                return;
            }
            AccountService.register(jsonInfo, new HttpRequestUtils.ResultCallback() {
                @Override
                public void onResult(int error, String response) {
                    if (error != 0) {
                        GameBridge.callGame("accountBind", 1, "bind account failed: errmsg=" + response);
                        return;
                    }
                    try {
                        JSONObject objRs = JSONObject.parseObject(response);
                        // Success needs code 0, a data object and data.result equal to 0; any
                        // other shape reports code 1 with the full response text.
                        if (objRs == null || !objRs.containsKey("code") || objRs.getIntValue("code") != 0 || !objRs.containsKey("data") || objRs.getJSONObject("data") == null
                            || objRs.getJSONObject("data").getIntValue("result") != 0) {
                            GameBridge.callGame("accountBind", 1, "bind account failed: errmsg=" + response);
                            return;
                        }
                        JSONObject objData = objRs.getJSONObject("data");
                        objData.remove("result");
                        // userId is rewritten as a string, so 12345678901 is sent as "12345678901"
                        // rather than a JSON number; a missing userId reads as 0 and becomes "0".
                        objData.put("userId", String.valueOf(objData.getLongValue("userId")));
                        GameBridge.callGame("accountBind", 0, objData);
                    } catch (Exception e) {
                        e.printStackTrace();
                        GameBridge.callGame("accountBind", 1, "bind account failed: errmsg=" + response);
                    }
                }
            });
        } catch (Exception e) {
            GameBridge.callGame("accountBind", 1, "bind account failed: errmsg=" + e.getMessage());
        }
    }

    /**
     * send sms to phoneNumber
     */
    static void sendSms(Activity activity, String jsonInfo) {
        // The SMS service receives jsonInfo unchanged, and only code 0 with a non-null data value
        // counts as sent.
        AccountService.sendSms(jsonInfo, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onResult(int error, String response) {
                if (error != 0) {
                    GameBridge.callGame("smsSend", 1, "send sms failed: errmsg=" + response);
                    return;
                }
                try {
                    JSONObject objRs = JSONObject.parseObject(response);
                    if (objRs == null || !objRs.containsKey("code") || objRs.getIntValue("code") != 0 || !objRs.containsKey("data") || objRs.getString("data") == null) {
                        // A nonzero service code is reported by number, for example {"code":5}
                        // gives "send sms failed: errcode=5"; a response with no code reads as 0
                        // here and falls through to the full-response message.
                        if (objRs != null && objRs.getIntValue("code") != 0) {
                            GameBridge.callGame("smsSend", 1, "send sms failed: errcode=" + objRs.getIntValue("code"));
                            return;
                        }
                        GameBridge.callGame("smsSend", 1, "send sms failed: errmsg=" + response);
                        return;
                    }
                    // The success reply is a fixed message, and the service's data is not passed
                    // to the game.
                    GameBridge.callGame("smsSend", 0, "send sms succ");
                } catch (Exception e) {
                    e.printStackTrace();
                    GameBridge.callGame("smsSend", 1, "send sms failed: errmsg=" + response);
                }
            }
        });
    }

    /**
     * reset password of phone number
     */
    static void resetPassword(Activity activity, String jsonInfo) {
        // The checks match sendSms, and a data.result other than 0 is also a failure; on success
        // the data goes to the game with result removed and userId as a string.
        AccountService.resetPassword(jsonInfo, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onResult(int error, String response) {
                if (error != 0) {
                    GameBridge.callGame("resetPassword", 1, "reset password failed: errmsg=" + response);
                    return;
                }
                try {
                    JSONObject objRs = JSONObject.parseObject(response);
                    if (objRs == null || !objRs.containsKey("code") || objRs.getIntValue("code") != 0 || !objRs.containsKey("data") || objRs.getString("data") == null
                        || objRs.getJSONObject("data").getIntValue("result") != 0) {
                        // The error code is preferred over the raw response whenever the service
                        // returned a nonzero code.
                        if (objRs != null && objRs.getIntValue("code") != 0) {
                            GameBridge.callGame("resetPassword", 1, "reset password failed: errcode=" + objRs.getIntValue("code"));
                            return;
                        }
                        GameBridge.callGame("resetPassword", 1, "reset password failed: errmsg=" + response);
                        return;
                    }
                    JSONObject objData = objRs.getJSONObject("data");
                    objData.remove("result");
                    objData.put("userId", String.valueOf(objData.getLongValue("userId")));
                    GameBridge.callGame("resetPassword", 0, objData);
                } catch (Exception e) {
                    e.printStackTrace();
                    GameBridge.callGame("resetPassword", 1, "reset password failed: errmsg=" + response);
                }
            }
        });
    }

    /**
     * forget password of phone number
     */
    static void forgotPassword(Activity activity, String jsonInfo) {
        // Uses the same checks, userId rewrite and errcode/errmsg split as resetPassword, under
        // the callback name "forgotPassword".
        AccountService.forgotPassword(jsonInfo, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onResult(int error, String response) {
                if (error != 0) {
                    GameBridge.callGame("forgotPassword", 1, "forgot password failed: errmsg=" + response);
                    return;
                }
                try {
                    JSONObject objRs = JSONObject.parseObject(response);
                    if (objRs == null || !objRs.containsKey("code") || objRs.getIntValue("code") != 0 || !objRs.containsKey("data") || objRs.getString("data") == null
                        || objRs.getJSONObject("data").getIntValue("result") != 0) {
                        if (objRs != null && objRs.getIntValue("code") != 0) {
                            GameBridge.callGame("forgotPassword", 1, "forgot password failed: errcode=" + objRs.getIntValue("code"));
                            return;
                        }
                        GameBridge.callGame("forgotPassword", 1, "forgot password failed: errmsg=" + response);
                        return;
                    }
                    JSONObject objData = objRs.getJSONObject("data");
                    objData.remove("result");
                    objData.put("userId", String.valueOf(objData.getLongValue("userId")));
                    GameBridge.callGame("forgotPassword", 0, objData);
                } catch (Exception e) {
                    e.printStackTrace();
                    GameBridge.callGame("forgotPassword", 1, "forgot password failed: errmsg=" + response);
                }
            }
        });
    }

    /**
     * gvoice action
     */
    static void gvoice(final Activity activity, String jsonInfo) {
        // Unlike invokeSdkOnUi, this calls the SDK on the caller's thread, and every result is
        // forwarded under "gvoice".
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("GVoice"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                GameBridge.callGame("gvoice", code, data);
            }
        });
    }

    /**
     * jpush
     */
    static void jpush(final Activity activity, String jsonInfo) {
        // Also runs on the caller's thread, and forwards every result under "jpush".
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("JPush"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                GameBridge.callGame("jpush", code, data);
            }
        });
    }

    /**
     * share by share mode: 1 => weixin, 2 => alipay, 3 => qq
     */
    static void share(final Activity activity, final String jsonInfo) {
        JSONObject objInfo = JSON.parseObject(jsonInfo);
        // A missing shareMode reads as 0 and reaches the default branch, so the game gets code 1
        // with "share failed: invalid share mode=0".
        int shareMode = objInfo.getIntValue("shareMode");
        String className = null;
        switch (shareMode) {
            case 1:
                className = "WeiXinShare";
                break;
            case 2:
                className = "AlipayShare";
                break;
            case 3:
                className = "QQShare";
                break;
            default:
                break;
        }
        if (className == null) {
            GameBridge.callGame("share", 1, "share failed: invalid share mode=" + shareMode);
            return;
        }
        // The whole jsonInfo, shareMode included, goes to the chosen plugin unchanged.
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName(className), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                GameBridge.callGame("share", code, data);
            }
        });
    }

    /**
     * payH5Weixin => use weixin h5 pay
     */
    static void payH5Weixin(final Activity activity, final String jsonInfo) {
        // Each pay variant calls its own plugin on the caller's thread and answers under its own
        // callback name, here "payH5Weixin".
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("WeiXinH5Pay"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                GameBridge.callGame("payH5Weixin", code, data);
            }
        });
    }

    /**
     * payHuichao => use huichao pay
     */
    static void payHuichao(final Activity activity, final String jsonInfo) {
        // Results go back under "payHuichao".
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("HuiChaoPay"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                GameBridge.callGame("payHuichao", code, data);
            }
        });
    }

    /**
     * payAlipay => use alipay pay
     */
    static void payAlipay(final Activity activity, final String jsonInfo) {
        // Results go back under "payAlipay".
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("AlipayPay"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                GameBridge.callGame("payAlipay", code, data);
            }
        });
    }

    /**
     * get photo
     */
    static void getPhoto(final Activity activity, final String jsonInfo) {
        // The shared static ActivityBase.handler is passed to PhotoPicker together with jsonInfo,
        // and every result goes back under "getPhoto".
        PhotoPicker.pickPhoto(activity, jsonInfo, ActivityBase.handler, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                GameBridge.callGame("getPhoto", code, data);
            }
        });
    }

    /**
     * copy text to clipboard
     */
    static void copy(final Activity activity, final String jsonInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject objInfo = JSON.parseObject(jsonInfo);
                    String copyDataStr = objInfo.getString("copyData");
                    // copyData is Base64 text without line wraps; for example "aGk=" decodes to
                    // "hi", and the bytes become a String with the platform default charset.
                    String copyData = new String(Base64.decode(copyDataStr.getBytes(), Base64.NO_WRAP));
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The clip is given an empty label, since only its text is used.
                    ClipData clip = ClipData.newPlainText("", copyData);
                    cmb.setPrimaryClip(clip);
                    // A missing copyData or a bad Base64 string throws before this line and is
                    // reported with code 1 by the catch.
                    GameBridge.callGame("copy", 0, "copy succ");
                } catch (Exception e) {
                    e.printStackTrace();
                    GameBridge.callGame("copy", 1, "copy failed: errmsg=" + e.getMessage());
                }
            }
        });
    }

    /**
     * paste text from clipboard
     */
    static void paste(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    String pasteData = "";
                    // An empty clipboard leaves pasteData as "", which encodes to "" and is still
                    // reported with code 0.
                    if (cmb.hasPrimaryClip()) {
                        ClipData clipData = cmb.getPrimaryClip();
                        // Only the first item of the clip is read.
                        ClipData.Item clipItem = clipData.getItemAt(0);
                        pasteData = clipItem.getText().toString();
                    }
                    // The text is Base64 encoded without wraps, the reverse of what copy expects
                    // as input.
                    pasteData = Base64.encodeToString(pasteData.getBytes(), Base64.NO_WRAP);
                    GameBridge.callGame("paste", 0, pasteData);
                } catch (Exception e) {
                    e.printStackTrace();
                    GameBridge.callGame("paste", 1, "paste failed: errmsg=" + e.getMessage());
                }
            }
        });
    }

    /**
     * get screen info: rotation & orientation & notchHeight
     */
    static String getScreenInfo() {
        // Returns a JSON string rather than a JSONObject, and a key missing from the DataStore is
        // put as null.
        JSONObject objInfo = new JSONObject();
        try {
            DataStore dataStore = DataStore.getInstance();
            objInfo.put("rotation", dataStore.get("rotation"));
            objInfo.put("orientation", dataStore.get("orientation"));
            objInfo.put("notchHeight", dataStore.get("notchHeight"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objInfo.toJSONString();
    }

    /**
     * vibrate device
     */
    static void vibrate(Activity activity, String jsonInfo) {
        JSONObject objInfo = JSONObject.parseObject(jsonInfo);
        // The period is in milliseconds, and a missing period reads as 0.
        long period = objInfo.getLongValue("period");
        Vibrator vibrator = (Vibrator)activity.getSystemService(Activity.VIBRATOR_SERVICE);
        vibrator.vibrate(period);
    }

    /**
     * get network info: 1 => wifi, 2 => mobile, 3 => others, 0 => no network
     */
    static JSONObject getNetworkInfo(Activity activity) {
        // These defaults are returned when there is no active network or the active one is not
        // available.
        int networkType = 0;
        String networkState = "loss network connection";
        ConnectivityManager cManager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isAvailable()){
            int type = netInfo.getType();
            if(type == ConnectivityManager.TYPE_WIFI) {
                networkType = 1;
                networkState = "wifi";
            } else if(type == ConnectivityManager.TYPE_MOBILE) {
                networkType = 2;
                networkState = "mobile";
            } else {
                // Any other connection type, for example TYPE_ETHERNET, is reported as 3.
                networkType = 3;
                networkState = "others";
            }
        }
        JSONObject objInfo = new JSONObject();
        try {
            objInfo.put("networkType", networkType);
            objInfo.put("networkState", networkState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return objInfo;
    }

    /**
     * get battery percent: 0 ~ 100
     */
    static int getBatteryPercent(Context context) {
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent batteryInfo = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // Integer division truncates: level 7 with scale 15 gives 700 / 15 = 46; a missing level
        // reads as 0 and a missing scale as 100.
        int percent = batteryInfo.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 /
                      batteryInfo.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        Log.d(TAG, "percent is = " + percent + "%");
        return percent;
    }

    /**
     * umeng action
     */
    static void umeng(Activity activity, String jsonInfo) {
        // The result is only logged and never reaches the game; tracking, toutiao, ocean and
        // weixinShare behave the same way.
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("Umeng"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
            }
        });
    }

    /**
     * show captcha
     */
    static void showCaptcha(final Activity activity, String jsonInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is built and shown on the UI thread, and jsonInfo is not used.
                final CaptchaDialog captchaDialog = new CaptchaDialog(activity, R.style.MyDialog);
                captchaDialog.show();
                captchaDialog.setCallback(new SDKCallback() {
                    @Override
                    public void onResult(String cmd, int code, Object data) {
                        Log.e("MAIN", (String) data);
                        // Dialog results go to the game under "captcha" with the dialog's own
                        // code.
                        GameBridge.callGame("captcha", code, data);
                    }
                });
            }
        });
    }

    /**
     * TrackingSDK
     */
    static void tracking(final Activity activity, String jsonInfo) {
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("Tracking"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
            }
        });
    }

    /**
     * TouTiao AD
     */
    static void toutiao(final Activity activity, String jsonInfo) {
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("TouTiao"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
            }
        });
    }

    /**
     * add reward ad
     */
    static void addRewardAd(final Activity activity, String jsonInfo) {
        final JSONObject objInfo = JSON.parseObject(jsonInfo);
        // type is set to 2 and overwrites any type the caller sent.
        objInfo.put("type", 2);
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("RewardAdd"), "doAction", objInfo.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
                // The callback name comes from the cmd that the SDK reports, not from a fixed
                // string, so the game must listen for whatever the plugin names it.
                GameBridge.callGame(cmd, code, data);
            }
        });
    }

    /**
     * add reward ad with type 0
     */
    static void addRewardAdType0(final Activity activity, String jsonInfo) {
        final JSONObject objInfo = JSONObject.parseObject(jsonInfo);
        // This path differs from addRewardAd only in setting type to 0.
        objInfo.put("type", 0);
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("RewardAdd"), "doAction", objInfo.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
                GameBridge.callGame(cmd, code, data);
            }
        });
    }

    /**
     * add banner ad
     */
    static void addBannerAd(final Activity activity, String jsonInfo) {
        JSONObject objInfo = JSON.parseObject(jsonInfo);
        // type is forced to 0 before the banner plugin is called, and replies use the cmd from the
        // SDK.
        objInfo.put("type", 0);
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("BannerAdd"), "doAction", objInfo.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
                GameBridge.callGame(cmd, code, data);
            }
        });
    }

    /**
     * add infomation ad
     */
    static void addInfomationAd(final Activity activity, String jsonInfo) {
        // jsonInfo is passed unchanged, with no type added, and replies use the cmd from the SDK.
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("InfomationAdd"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
                GameBridge.callGame(cmd, code, data);
            }
        });
    }

    /**
     * OceanSDK
     */
    static void ocean(final Activity activity, String jsonInfo) {
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("Ocean"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
            }
        });
    }

    /**
     * Ignores jsonInfo and sends only {"loginType":3} to the login plugin; the result is logged
     * and not forwarded to the game.
     */
    static void weixinLogin(final Activity activity, String jsonInfo) {
        JSONObject objInfo = new JSONObject();
        objInfo.put("loginType", 3);
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("WeiXinLogin"), "doAction", objInfo.toJSONString(), new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
            }
        });
    }

    /**
     * WeiXinShare
     */
    static void weixinShare(final Activity activity, String jsonInfo) {
        // The share plugin is called directly with jsonInfo, without the shareMode dispatch that
        // share uses.
        JalverenSDK.invokeSDKMethod(activity, AppUtil.getSdkClassName("WeiXinShare"), "doAction", jsonInfo, new SDKCallback() {
            @Override
            public void onResult(String cmd, int code, Object data) {
                Log.i(TAG, (String)data);
            }
        });
    }

    /**
     * check write storage permission: "1" => denied, "0" => otherwise
     */
    static String checkStoragePermission(Activity activity) {
        boolean storagePermissionDenied = (ContextCompat.checkSelfPermission(activity, Manifest.permission
            .WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED);
        // Any state other than PERMISSION_DENIED, which means granted, gives "0".
        return storagePermissionDenied ? "1" : "0";
    }

    /**
     * Ends the whole process with status 0 from the UI thread; jsonInfo is not read.
     */
    static void exitApp(Activity activity, String jsonInfo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.exit(0);
            }
        });
    }
}
