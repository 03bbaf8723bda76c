package com.jalveren.sdk.util;

import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.model.DeviceInfo;
import com.jalveren.sdk.model.LocationInfo;

import java.util.Map;

import okhttp3.FormBody;

public class AccountService {
    public static void register(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> parms = AppUtil.toMap(requestBody);
            // Fails into the error callback when regType is missing
            int regType = (Integer)parms.get("regType");

            parms.put("gameId", 1);
            parms.put("serverId", 1);

            DeviceInfo deviceInfo = (DeviceInfo) DataStore.getInstance().get("deviceInfo");
            parms.put("IMEI", deviceInfo.getImei());
            parms.put("networkType", deviceInfo.getNetType());
            parms.put("mobileMode", deviceInfo.getModel());
            parms.put("sdkVersion", deviceInfo.getSdkVersion());
            parms.put("mobileOperator", deviceInfo.getOperator());


            Float locationX = 0.0f;
            Float locationY = 0.0f;
            String country = "";
            String province = "";
            String city = "";

            Object object = DataStore.getInstance().get("locationInfo");
            if (object != null) {
                LocationInfo locationInfo = (LocationInfo)DataStore.getInstance().get("locationInfo");
                locationX = (float)locationInfo.getX();
                locationY = (float)locationInfo.getY();
                country = locationInfo.getCountry();
                province = locationInfo.getProvince();
                city = locationInfo.getCity();
            }

            parms.put("locationX", locationX);
            parms.put("locationY", locationY);
            parms.put("country", country);
            parms.put("province", province);
            parms.put("city", city);
            String serviceUri = "https://api.center.example/center";
            FormBody urlStr = HttpRequestUtils.buildServiceForm(serviceUri, "register", parms, null, null);
            HttpRequestUtils.httpPost(serviceUri, "register", urlStr, callback);
        } catch (Exception ex) {
            callback.onResult(1, "account bind failed: errmsg=" + ex.getMessage());
        }
    }

    public static void resetPassword(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> parms = AppUtil.toMap(requestBody);

            DeviceInfo deviceInfo = (DeviceInfo) DataStore.getInstance().get("deviceInfo");
            parms.put("IMEI", deviceInfo.getImei());

            String serviceUri = "https://api.center.example/center";
            FormBody urlStr = HttpRequestUtils.buildServiceForm(serviceUri, "userPasswordSet", parms, null, null);
            HttpRequestUtils.httpPost(serviceUri, "userPasswordSet", urlStr, callback);
        } catch (Exception ex) {
            callback.onResult(1, "reset password failed: errmsg=" + ex.getMessage());
        }
    }

    public static void forgotPassword(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> parms = AppUtil.toMap(requestBody);

            String serviceUri = "https://api.center.example/center";
            FormBody urlStr = HttpRequestUtils.buildServiceForm(serviceUri, "userFindPassWord", parms, null, null);
            HttpRequestUtils.httpPost(serviceUri, "userFindPassWord", urlStr, callback);
        } catch (Exception ex) {
            callback.onResult(1, "forgot password failed: errmsg=" + ex.getMessage());
        }
    }

    public static void checkRealName(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> parms = AppUtil.toMap(requestBody);

            DeviceInfo deviceInfo = (DeviceInfo) DataStore.getInstance().get("deviceInfo");
            parms.put("IMEI", deviceInfo.getImei());

            String serviceUri = "https://api.center.example/center";
            FormBody urlStr = HttpRequestUtils.buildServiceForm(serviceUri, "userIdCardCheck", parms, null, null);
            HttpRequestUtils.httpPost(serviceUri, "userIdCardCheck", urlStr, callback);
        } catch (Exception ex) {
            callback.onResult(1, "check real name failed: errmsg=" + ex.getMessage());
        }
    }

    public static void sendSms(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            JSONObject requestBody = JSONObject.parseObject(json);
            Map<String, Object> parms = AppUtil.toMap(requestBody);


            String serviceUri = "https://api.center.example/center";
            FormBody urlStr = HttpRequestUtils.buildServiceForm(serviceUri, "smsSend", parms, null, null);
            HttpRequestUtils.httpPost(serviceUri, "smsSend", urlStr, callback);
        } catch (Exception ex) {
            callback.onResult(1, "send sms failed: errmsg=" + ex.getMessage());
        }
    }

    public static void getLocationFromWeb(String json, HttpRequestUtils.ResultCallback callback) {
        try {
            postAuthRequest("gameRoleIpInfoGet", json, callback);
        } catch(Exception ex) {
            callback.onResult(1, "get location from web failed: errmsg=" + ex.getMessage());
        }
    }


    private static void postAuthRequest(String action, String jsonParams, HttpRequestUtils.ResultCallback callback) {
        JSONObject requestBody = JSONObject.parseObject(jsonParams);
        Map<String, Object> parms = AppUtil.toMap(requestBody);
        String authUri = "http://auth.server.example/authService/auth";

        String timestamp = String.valueOf(System.currentTimeMillis());
        String signSrc = action + timestamp;
        String sign = Md5Utils.md5(signSrc);
        FormBody urlStr = HttpRequestUtils.buildServiceForm(authUri, action, parms, sign, timestamp);
        HttpRequestUtils.httpPost(authUri, action, urlStr, callback);
    }
}
