/*
 * Static helpers with no state of their own, so they can be called in any order. They build module
 * class names and the sdkTag object, make null text empty before URL-encoding, and read package
 * data (meta-data, label, version, process name) through the package and activity managers. They
 * also merge two sign-in replies, test phone numbers and convert dp to pixels. The package readers
 * log failures and fall back to "" or 0 rather than throwing.
 */
package com.jalveren.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class AppUtil {
    private static final String TAG = AppUtil.class.getSimpleName();
    /**
     * Compiled once and shared by every call. The number must be exactly eleven digits, the first
     * 1 and the second 3 to 9. "13812345678" matches, "12812345678" fails on its second digit, and
     * "+8613812345678" fails because the anchors allow no prefix.
     */
    private static final Pattern PHONE_NUMBER = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Called once per process before anything else.
     */
    public static void init() {
        // No member of this class needs static state prepared.
    }

    /**
     * The module class for a short name, e.g. "WeiXinShare".
     */
    public static String getSdkClassName(String name) {
        // Plain concatenation; nothing checks that such a class exists.
        return "com.jalveren.sdk.module." + name;
    }

    /**
     * The tag stored under "sdkTag": the name and the version.
     */
    public static JSONObject buildSdkTag(String version, String name) {
        JSONObject tag = new JSONObject();
        tag.put("name", name);
        tag.put("version", version);
        return tag;
    }

    /**
     * The text, or "" for null.
     */
    public static String sanitize(String text) {
        return text == null ? "" : text;
    }

    /**
     * The text URL-encoded as UTF-8, "" for null.
     */
    public static String encode(String text) {
        try {
            // sanitize runs first, so null encodes as "". Form encoding turns "a b&c" into
            // "a+b%26c". The catch returns "" only if encoding itself fails.
            return URLEncoder.encode(sanitize(text), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "encode failed: errmsg=" + e.getMessage());
            return "";
        }
    }

    /**
     * The application's manifest meta-data value as text, "" when absent.
     */
    public static String getMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all. Values keep their
            // manifest type, so String.valueOf turns an integer 123 into "123" and a boolean into
            // "true".
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            // Every failure gives the same "" as a missing key, so callers cannot tell the two
            // apart.
            Log.e(TAG, "get meta data failed: errmsg=" + e.getMessage());
            return "";
        }
    }

    /**
     * A mutable map of the object's entries.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        // A copy, so later puts on the returned map leave json unchanged.
        return new HashMap<String, Object>(json);
    }

    /**
     * True for a mainland China mobile number.
     */
    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE_NUMBER.matcher(text).matches();
    }

    /**
     * The token reply's fields and the userinfo reply's, the latter winning.
     */
    public static JSONObject mergeUserInfo(JSONObject token, JSONObject userInfo) {
        JSONObject merged = new JSONObject();
        merged.putAll(token);
        // The second putAll overwrites: a key present in both replies keeps the userInfo value,
        // while keys only in token survive.
        merged.putAll(userInfo);
        return merged;
    }

    /**
     * The name of the running process with that pid, null when none.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The list may be null; that case and an unmatched pid both end in null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    /**
     * The application label.
     */
    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getApplicationLabel(context.getApplicationInfo()).toString();
    }

    /**
     * The versionName from the package manager, "" when unknown.
     */
    public static String getVersionName(Context context) {
        try {
            // versionName may be unset in the manifest; sanitize turns that null into "".
            return sanitize(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get version name failed: errmsg=" + e.getMessage());
            return "";
        }
    }

    /**
     * The versionCode from the package manager, 0 when unknown.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "get version code failed: errmsg=" + e.getMessage());
            return 0;
        }
    }

    /**
     * The activity's current configuration orientation.
     */
    public static int getScreenOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * Pixels for dp at the display's density, rounded.
     */
    public static int dpToPx(Context context, float dp) {
        // Math.round rounds halves up: 3dp at density 1.5 is 4.5 and gives 5, and 40dp at 2.75
        // gives 110.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
