/*
 * Startup component that records a device location in DataStore under "locationInfo". The location
 * comes from the Baidu LocationClient when both coarse and fine location permissions are granted,
 * and otherwise from a web lookup through AccountService. Both paths write the same static fields
 * and one shared LocationInfo object, and a Baidu fix without a province or city falls back to the
 * web lookup. Each stored location is also sent as a location event through
 * JalverenSDK.invokeSDKMethod. start reports success at once, without waiting for any location.
 */
package com.jalveren.sdk.component;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.JalverenSDK;
import com.jalveren.sdk.core.Component;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.model.LocationInfo;
import com.jalveren.sdk.util.AppUtil;
import com.jalveren.sdk.util.AccountService;
import com.jalveren.sdk.util.HttpRequestUtils;

public class LocationComp extends Component {
    private static String logTag = LocationComp.class.getSimpleName();

    /**
     * These fields are static and shared by every instance, and each stored fix overwrites them,
     * whichever path it came from.
     */
    private static String country = "";
    private static String province = "";
    private static String city = "";
    private static String district = "";
    private static String street = "";
    /**
     * Coordinates are kept as strings, and both paths turn them into floats with Float.parseFloat,
     * so a web value that is not a number throws and is caught.
     */
    private static String latitude = "0.0";
    private static String longitude = "0.0";
    private static String locationSource = "";
    /**
     * A single object is created on the first stored fix, then changed in place and put again on
     * each later one.
     */
    private static LocationInfo locationInfo;

    /**
     * Set on the first web reply with code 0 and a non-empty body, before its JSON is parsed.
     * After that every later web request is skipped, even if that reply's own code was not 0 or
     * its JSON failed to parse.
     */
    private static boolean webLoaded = false;

    public LocationComp() {
    }

    @Override
    public void start(Activity activity, String data, SDKCallback callback) {
        // Both permissions must be granted; if either is missing, only the web lookup runs.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            startBaiduLocation(activity);
        } else {
            requestWebLocation(activity);
        }

        // Sent at once, so startComponents counts this component as started before any location is
        // known.
        callback.onResult("", 0, "LocationComp started");
    }

    @Override
    public void afterStart(Activity activity, SDKCallback callback) {

    }

    @Override
    public void stop(Activity activity, SDKCallback callback) {

    }

    /**
     * Creates a new LocationClient on each call and starts it with high accuracy, gcj02
     * coordinates, address and POI data, and a 1000 ms scan span, so the listener can be called
     * repeatedly and every good fix overwrites the stored location.
     */
    private static void startBaiduLocation(Context context){
        LocationClient locationClient = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();

        LocationListener listener = new LocationListener(context);
        locationClient.registerLocationListener(listener);
        option.setLocationMode(LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(1000);
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);
        option.setOpenAutoNotifyMode();
        option.setOpenAutoNotifyMode(3000, 1, Criteria.POWER_LOW);

        locationClient.setLocOption(option);

        locationClient.start();
    }

    /**
     * A missing fix, or one with no province or city, falls back to the web lookup; otherwise its
     * fields replace the stored ones and the source becomes "LBS". Any exception is printed and
     * dropped.
     */
    private static void handleBaiduLocation(Context context, BDLocation location){
        try {
            if(location == null || TextUtils.isEmpty(location.getProvince()) || TextUtils.isEmpty(location.getCity())) {
                requestWebLocation(context);
            } else {
                country = location.getCountry();
                province = location.getProvince();
                city = location.getCity();
                district = location.getDistrict();
                street = location.getStreet();
                // Example: a latitude of 31.23 becomes "31.23", then 31.23f in setX; in both paths
                // latitude maps to X and longitude to Y.
                latitude = String.valueOf(location.getLatitude());
                longitude = String.valueOf(location.getLongitude());
                locationSource = "LBS";

                if(locationInfo == null) {
                    locationInfo = new LocationInfo();
                }
                locationInfo.setCountry(country);
                locationInfo.setProvince(province);
                locationInfo.setCity(city);
                locationInfo.setDistrict(district);
                locationInfo.setStreet(street);
                locationInfo.setX(Float.parseFloat(latitude));
                locationInfo.setY(Float.parseFloat(longitude));
                locationInfo.setSource(locationSource);

                DataStore.getInstance().put("locationInfo", locationInfo);

                JSONObject modJson= new JSONObject();
                modJson.put("umengEvent", "location");
                modJson.put("locationX", Float.parseFloat(latitude));
                modJson.put("locationY", Float.parseFloat(longitude));
                // Each stored fix also sends a location event with the float coordinates to the
                // module named by getSdkClassName("Umeng"). Its result is ignored.
                JalverenSDK.invokeSDKMethod(context, AppUtil.getSdkClassName("Umeng"), "doAction", modJson.toJSONString(), new SDKCallback() {
                    @Override
                    public void onResult(String actionId, int error, Object in) {
                    }
                });
                Log.i(logTag, "get location succ from bdloc");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestWebLocation(Context context) {
        if (webLoaded) {
            return;
        }

        // Passes an empty JSON object string. The reply text arrives in errmsg, and only code 0
        // with a non-empty body is treated as a reply.
        AccountService.getLocationFromWeb(new JSONObject().toJSONString(), new HttpRequestUtils.ResultCallback() {
            @Override
            public void onResult(int code, String errmsg) {
                Log.d(logTag, errmsg);
                if (code != 0 || TextUtils.isEmpty(errmsg)) {
                    Log.e(logTag, "get location from web failed: errmsg=" + errmsg);
                } else {
                    try {
                        webLoaded = true;
                        JSONObject json = JSON.parseObject(errmsg);
                        // Expects {"code":0,"data":{...}} with province, city, district, street,
                        // locationX and locationY; a missing data object throws and is logged as a
                        // parse error.
                        if (json.getIntValue("code") == 0) {
                            JSONObject dataJson = json.getJSONObject("data");
                            province = dataJson.getString("province");
                            city = dataJson.getString("city");
                            district = dataJson.getString("district");
                            street = dataJson.getString("street");
                            latitude = dataJson.getString("locationX");
                            longitude = dataJson.getString("locationY");
                            // The country is not read from the reply but fixed to "中国", and the
                            // source becomes "WEB".
                            country = "中国";
                            locationSource = "WEB";

                            if (locationInfo == null) {
                                locationInfo = new LocationInfo();
                            }
                            locationInfo.setCountry(country);
                            locationInfo.setProvince(province);
                            locationInfo.setCity(city);
                            locationInfo.setDistrict(district);
                            locationInfo.setStreet(street);
                            // Example: a locationX of "31.2" gives setX(31.2f). A null locationX
                            // makes parseFloat throw after the province and the other fields have
                            // already been overwritten.
                            locationInfo.setX(Float.parseFloat(latitude));
                            locationInfo.setY(Float.parseFloat(longitude));
                            locationInfo.setSource(locationSource);

                            DataStore.getInstance().put("locationInfo", locationInfo);
                            Log.i(logTag, "get location succ from web");
                            JSONObject modJson = new JSONObject();
                            modJson.put("umengEvent", "location");
                            modJson.put("locationX", Float.parseFloat(latitude));
                            modJson.put("locationY", Float.parseFloat(longitude));
                            JalverenSDK.invokeSDKMethod(context, AppUtil.getSdkClassName("Umeng"), "doAction", modJson.toJSONString(), new SDKCallback() {
                                @Override
                                public void onResult(String actionId, int error, Object in) {
                                }
                            });
                        } else {
                            Log.e(logTag, "get location from web failed: errcode=" + json.getIntValue("code"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(logTag, "get location from web failed: parse json string error");
                    }
                }
            }
        });
    }

    /**
     * Receives each Baidu fix, holding the Context given to startBaiduLocation, and passes the fix
     * to handleBaiduLocation.
     */
    public static class LocationListener extends BDAbstractLocationListener {
        Context context;

        LocationListener(Context context){
            this.context = context;
        }

        @Override
        public void onReceiveLocation(BDLocation location){
            Log.i(logTag, "latitude: "+location.getLatitude()+"\n longitude: "+location.getLongitude()+"\n city: "+location.getCity()+"\n street: "+location.getStreet());
            handleBaiduLocation(context, location);
        }

    }

}
