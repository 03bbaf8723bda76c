/*
 * Checks game calls that are answered from the device's state. These cover app info, location,
 * screen rotation, network type, battery level, APK install, the clipboard, vibration and the
 * storage permission. Robolectric shadows set the device state before or after launch. Each test
 * then compares gameCall's return value with the script pushed to the engine, where a call
 * produces both. When location permission is refused, location comes from the HTTP server that
 * GameTestBase.serve routes to.
 */
package com.pelneria.yndh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.Surface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

/**
 * Game calls answered from the device.
 */
public class DeviceCallsTest extends GameTestBase {
    /**
     * Shadows are applied to this application, and the app's code reads its system services from
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appInfoIsReturnedAndPushed() {
        launchReady(true);
        // getAppInfo returns its JSON directly and also pushes the same object as the msg of a
        // script.
        JSONObject info = JSON.parseObject(gameCall("getAppInfo", "{}"));
        assertEquals(1, info.getIntValue("regId"));
        assertEquals("1.0.0", info.getString("versionName"));
        assertEquals(1, info.getIntValue("versionCode"));
        // Under Robolectric the device model reads as robolectric.
        assertEquals("robolectric", info.getString("mobileMode"));
        assertEquals(info, result("getAppInfo").getJSONObject("msg"));
        assertEquals("true", gameCall("isSdkInited", "{}"));
        // An action the bridge does not know returns the text invalid_action.
        assertEquals("invalid_action", gameCall("unknownAction", "{}"));
    }

    /** The device's geocoder, which knows one address. */
    @Implements(Geocoder.class)
    public static class ShadowKnownGeocoder {
        /**
         * Ignores the coordinates and maxResults and always returns this one address. It only
         * applies to the test whose Config names this shadow.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setCountryName("China");
            address.setAdminArea("Guangdong");
            address.setLocality("Shenzhen");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = ShadowKnownGeocoder.class)
    public void locationComesFromTheDeviceWhenAllowed() {
        // Both location permissions are granted before launch, so the app reads the last known GPS
        // fix instead of asking the server.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(22.5);
        location.setLongitude(113.9);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        launchReady(true);
        JSONObject info = JSON.parseObject(gameCall("getLocation", "{}"));
        assertEquals("Guangdong", info.getString("province"));
        assertEquals("Shenzhen", info.getString("city"));
        // The x field carries the latitude as a float, so it is compared with a delta of 0.001.
        assertEquals(22.5f, info.getFloatValue("x"), 0.001);
        assertEquals("Shenzhen", result("getLocation").getJSONObject("msg").getString("city"));
    }

    @Test
    public void locationComesFromTheAuthServerOtherwise() throws Exception {
        // The reply has code 0 and string coordinates. locationX becomes x, parsed as 30.5.
        locationReply = "{\"code\":0,\"data\":{\"province\":\"Hubei\",\"city\":\"Wuhan\",\"district\":\"\",\"street\":\"\",\"locationX\":\"30.5\",\"locationY\":\"114.3\"}}";
        // No bodies are given, so any request other than the location lookup gets a 404.
        serve();
        // Refusing the startup permissions sends the app to the server lookup.
        launchReady(false);
        RecordedRequest request = locationRequests.poll(10, TimeUnit.SECONDS);
        // The Host header shows the request was aimed at the app's fixed auth host and reached the
        // local server through the proxy settings.
        assertEquals("auth.server.example", request.getHeader("Host"));
        Map<String, String> form = form(request);
        assertEquals("gameRoleIpInfoGet", form.get("service"));
        // The signature is the MD5 of the service name followed by the time field, with nothing
        // else mixed in.
        assertEquals(md5("gameRoleIpInfoGet" + form.get("time")), form.get("sign"));
        JSONObject info = new JSONObject();
        // The reply is handled off the test thread, so getLocation is polled up to 500 times at 10
        // ms intervals, about five seconds. The loop starts from an empty object, whose city reads
        // as null.
        for (int i = 0; i < 500 && !"Wuhan".equals(info.getString("city")); i++) {
            info = JSON.parseObject(gameCall("getLocation", "{}"));
            Thread.sleep(10);
        }
        assertEquals("Hubei", info.getString("province"));
        assertEquals(30.5f, info.getFloatValue("x"), 0.001);
    }

    @Test
    public void screenInfoAndRotationChanges() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer is registered before launch so the app's orientation listener has a
        // sensor to attach to.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        launchReady(true);
        // With the default display, rotation 90 is reported as left.
        assertEquals(JSON.parseObject("{\"rotation\":90,\"orientation\":\"left\",\"notchHeight\":0}"), JSON.parseObject(gameCall("getNotchHeight", "{}")));

        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        // The sensor event makes the app read the display rotation again. The reported 270 comes
        // from the display, not from the event's values.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{9.8f, 0f, 0f}).build());
        idle();
        JSONObject changed = result("onOrientationChanged").getJSONObject("msg");
        assertEquals(270, changed.getIntValue("rotation"));
        assertEquals("right", changed.getString("orientation"));
        assertEquals(JSON.parseObject("{\"rotation\":270,\"orientation\":\"right\",\"notchHeight\":0}"), JSON.parseObject(gameCall("getNotchHeight", "{}")));
    }

    @Test
    public void networkTypeAndItsChanges() {
        launchReady(true);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // A connected mobile network is reported as networkType 2.
        assertEquals(JSON.parseObject("{\"networkType\":2,\"networkState\":\"mobile\"}"), JSON.parseObject(gameCall("getNetworkType", "{}")));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast makes the app push onNetworkChanged, and Wi-Fi is reported as
        // type 1.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(1, result("onNetworkChanged").getJSONObject("msg").getIntValue("networkType"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the type is 0 and the state text describes the lost connection.
        assertEquals(JSON.parseObject("{\"networkType\":0,\"networkState\":\"loss network connection\"}"), JSON.parseObject(gameCall("getNetworkType", "{}")));
    }

    @Test
    public void batteryPercentFromTheStickyBroadcast() {
        launchReady(true);
        // Level 2 on a scale of 3 is 66.67 percent. The answer "66" shows the value is truncated
        // rather than rounded, which would give 67.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 2).putExtra(BatteryManager.EXTRA_SCALE, 3));
        assertEquals("66", gameCall("getBattery", "{}"));
    }

    @Test
    public void apkInstallAsksForThePermissionThenInstalls() throws Exception {
        launchReady(true);
        // getAPKDir returns the external cache directory and pushes the same path as a script.
        String dir = gameCall("getAPKDir", "{}");
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), dir);
        assertEquals(dir, result("getAPKDir").getString("msg"));
        File apk = new File(dir, "game.apk");
        assertTrue(apk.createNewFile());

        gameCall("installAPK", "{\"apkPath\":\"" + apk.getAbsolutePath() + "\"}");
        // Refusing request 20011 opens the system screen for allowing unknown sources and also
        // shows a dialog.
        answerPermissions(20011, false);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());

        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Once installs are allowed, returning from the settings screen starts the installer view
        // with the APK's FileProvider uri.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.pelneria.yndh.fileprovider/external_cache/game.apk", install.getData().toString());
    }

    @Test
    public void clipboardCopyAndPaste() {
        launchReady(true);
        // copyData arrives Base64-encoded. The clipboard receives the decoded text, and paste
        // returns the encoded form again.
        gameCall("copy", "{\"copyData\":\"aGVsbG8=\"}");
        assertEquals("copy succ", result("copy").getString("msg"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        gameCall("paste", "{}");
        assertEquals("aGVsbG8=", result("paste").getString("msg"));

        gameCall("copyData", "{\"copyData\":\"not base64!\"}");
        gameCall("copy", "{}");
        // The malformed Base64 sent under the copyData action and a copy call with no copyData
        // field both produce failure scripts under the copy action, the second and third with code
        // 1.
        assertEquals(1, results("copy").get(1).getIntValue("code"));
        assertEquals(1, results("copy").get(2).getIntValue("code"));
    }

    @Test
    public void vibrateAndStorageCheck() {
        // Startup permissions are refused here, so storage permission is not held when first
        // checked.
        launchReady(false);
        gameCall("vibrate", "{\"period\":300}");
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // checkPermission answers "1" while write-storage permission is missing and "0" once it is
        // granted.
        assertEquals("1", gameCall("checkPermission", "{}"));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals("0", gameCall("checkPermission", "{}"));
    }
}
