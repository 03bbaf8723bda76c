/*
 * Turns caller-supplied JSON into form posts for account actions. Each public method parses the
 * JSON into a parameter map with AppUtil.toMap, adds device and sometimes location values read
 * from the shared DataStore, builds a form with HttpRequestUtils.buildServiceForm and posts it,
 * leaving the response to the callback. Most actions go to one center endpoint with no signature.
 * getLocationFromWeb instead goes through postAuthRequest, which targets a separate auth endpoint
 * and adds an MD5 sign and a timestamp. Any exception raised while parsing or building the form is
 * reported through the same callback with code 1 and the exception message, so callers handle both
 * outcomes in one place.
 */
package com.jalveren.sdk.util;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.model.DeviceInfo;
import com.jalveren.sdk.model.LocationInfo;

import java.util.Map;

import okhttp3.FormBody;

public class AccountService {
    /**
     * Expects DataStore to already hold a DeviceInfo under "deviceInfo". If it is absent, the
     * first getter throws a NullPointerException, which the catch turns into a code-1 callback.
     */
    public static void register(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> params = AppUtil.toMap(requestBody);
            // Fails into the error callback when regType is missing
            int regType = (Integer)params.get("regType");

            // gameId and serverId are always sent as 1, replacing any values the caller put in the
            // JSON.
            params.put("gameId", 1);
            params.put("serverId", 1);

            DeviceInfo deviceInfo = (DeviceInfo) DataStore.getInstance().get("deviceInfo");
            params.put("IMEI", deviceInfo.getImei());
            params.put("networkType", deviceInfo.getNetType());
            params.put("mobileMode", deviceInfo.getModel());
            params.put("sdkVersion", deviceInfo.getSdkVersion());
            params.put("mobileOperator", deviceInfo.getOperator());


            // These defaults let registration go ahead without a stored location. Coordinates 0.0
            // and empty strings are sent whenever DataStore has no "locationInfo".
            Float locationX = 0.0f;
            Float locationY = 0.0f;
            String country = "";
            String province = "";
            String city = "";

            LocationInfo locationInfo = (LocationInfo) DataStore.getInstance().get("locationInfo");
            if (locationInfo != null) {
                locationX = locationInfo.getX();
                locationY = locationInfo.getY();
                country = locationInfo.getCountry();
                province = locationInfo.getProvince();
                city = locationInfo.getCity();
            }

            params.put("locationX", locationX);
            params.put("locationY", locationY);
            params.put("country", country);
            params.put("province", province);
            params.put("city", city);
            String serviceUri = "https://api.center.example/center";
            // The two nulls mean no sign and no timestamp are attached, unlike the forms built by
            // postAuthRequest.
            FormBody form = HttpRequestUtils.buildServiceForm(serviceUri, "register", params, null, null);
            HttpRequestUtils.httpPost(serviceUri, "register", form, callback);
        } catch (Exception ex) {
            // Code 1 is the failure code used by every method in this class.
            callback.onResult(1, "account bind failed: errmsg=" + ex.getMessage());
        }
    }

    /**
     * Adds only the device IMEI to the caller's fields, so like register it depends on DeviceInfo
     * already being in DataStore.
     */
    public static void resetPassword(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> params = AppUtil.toMap(requestBody);

            DeviceInfo deviceInfo = (DeviceInfo) DataStore.getInstance().get("deviceInfo");
            params.put("IMEI", deviceInfo.getImei());

            String serviceUri = "https://api.center.example/center";
            FormBody form = HttpRequestUtils.buildServiceForm(serviceUri, "userPasswordSet", params, null, null);
            HttpRequestUtils.httpPost(serviceUri, "userPasswordSet", form, callback);
        } catch (Exception ex) {
            callback.onResult(1, "reset password failed: errmsg=" + ex.getMessage());
        }
    }

    /**
     * Sends the caller's fields unchanged and reads nothing from DataStore, so it works before
     * DeviceInfo is stored.
     */
    public static void forgotPassword(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> params = AppUtil.toMap(requestBody);

            String serviceUri = "https://api.center.example/center";
            FormBody form = HttpRequestUtils.buildServiceForm(serviceUri, "userFindPassWord", params, null, null);
            HttpRequestUtils.httpPost(serviceUri, "userFindPassWord", form, callback);
        } catch (Exception ex) {
            callback.onResult(1, "forgot password failed: errmsg=" + ex.getMessage());
        }
    }

    public static void checkRealName(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> params = AppUtil.toMap(requestBody);

            DeviceInfo deviceInfo = (DeviceInfo) DataStore.getInstance().get("deviceInfo");
            params.put("IMEI", deviceInfo.getImei());

            String serviceUri = "https://api.center.example/center";
            FormBody form = HttpRequestUtils.buildServiceForm(serviceUri, "userIdCardCheck", params, null, null);
            HttpRequestUtils.httpPost(serviceUri, "userIdCardCheck", form, callback);
        } catch (Exception ex) {
            callback.onResult(1, "check real name failed: errmsg=" + ex.getMessage());
        }
    }

    public static void sendSms(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> params = AppUtil.toMap(requestBody);


            String serviceUri = "https://api.center.example/center";
            FormBody form = HttpRequestUtils.buildServiceForm(serviceUri, "smsSend", params, null, null);
            HttpRequestUtils.httpPost(serviceUri, "smsSend", form, callback);
        } catch (Exception ex) {
            callback.onResult(1, "send sms failed: errmsg=" + ex.getMessage());
        }
    }

    public static void getLocationFromWeb(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            // postAuthRequest has no catch of its own, so its parsing and form errors are reported
            // here.
            postAuthRequest("gameRoleIpInfoGet", json, callback);
        } catch(Exception ex) {
            callback.onResult(1, "get location from web failed: errmsg=" + ex.getMessage());
        }
    }


    /**
     * The signed text is the action name followed by the millisecond timestamp digits, for example
     * "gameRoleIpInfoGet" plus those digits. Parameter values are not part of it. The same
     * timestamp string is passed to buildServiceForm alongside the sign.
     */
    private static void postAuthRequest(String action, String jsonParams, HttpRequestUtils.ResultCallback callback) {
        JSONObject requestBody = JSONObject.parseObject(jsonParams);
        Map<String, Object> params = AppUtil.toMap(requestBody);
        String authUri = "http://auth.server.example/authService/auth";

        String timestamp = String.valueOf(System.currentTimeMillis());
        String signSrc = action + timestamp;
        String sign = Md5Utils.md5(signSrc);
        FormBody form = HttpRequestUtils.buildServiceForm(authUri, action, params, sign, timestamp);
        HttpRequestUtils.httpPost(authUri, action, form, callback);
    }
}
