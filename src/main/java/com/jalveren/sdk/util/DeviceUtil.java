/*
 * Builds a DeviceInfo snapshot in one pass. It fills the build strings, reads phone identifiers
 * only while READ_PHONE_STATE is granted, and adds the SIM operator as a number, a network type
 * code and the first non-loopback IPv4 address. Memory figures are read separately and reported in
 * whole megabytes. Phone text goes through toNumber, which keeps only the digits. The network
 * helpers fall back to 0 or "", so one missing source still leaves the rest filled.
 */
package com.jalveren.sdk.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jalveren.sdk.model.DeviceInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtil {
    private static final String TAG = DeviceUtil.class.getSimpleName();

    /**
     * A DeviceInfo filled from the device.
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        info.setModel(Build.MODEL);
        info.setSdkVersion(Build.VERSION.RELEASE);
        info.setBrand(Build.BRAND);
        info.setAbis(Build.SUPPORTED_ABIS);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the permission, imei and tel are never set. The catch makes a failure in either
        // call skip only the phone fields; operator, network and address are still read after it.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                info.setImei(AppUtil.sanitize(tm.getDeviceId()));
                info.setTel(toNumber(tm.getLine1Number()));
            } catch (Exception e) {
                Log.e(TAG, "get phone state failed: errmsg=" + e.getMessage());
            }
        }
        // Read outside the permission check. The digits of the operator code become the number, so
        // "46001" gives 46001 and an empty code gives 0.
        info.setOperator((int) toNumber(tm.getSimOperator()));
        info.setNetType(getNetType(context));
        info.setGateIp(getIpAddress());
        return info;
    }

    /**
     * The device's total memory in MB.
     */
    public static long getTotalMemory(Context context) {
        // Integer division truncates: 3,900,000,000 bytes is about 3719.3 MB and reports 3719.
        return getMemoryInfo(context).totalMem / (1024 * 1024);
    }

    /**
     * The device's available memory in MB.
     */
    public static long getFreeMemory(Context context) {
        return getMemoryInfo(context).availMem / (1024 * 1024);
    }

    /**
     * A fresh MemoryInfo is filled on each call, so total and free memory are separate queries.
     */
    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * 0 none, 1 wifi, 2 mobile, 3 other.
     */
    private static int getNetType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = manager.getActiveNetworkInfo();
        // No active network gives null, and a network that exists but is not available also counts
        // as none.
        if (netInfo == null || !netInfo.isAvailable()) {
            return 0;
        }
        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Any other type, such as Ethernet, reports 3.
        return netInfo.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
    }

    /**
     * The digits of the text as a number, 0 when there are none.
     */
    private static long toNumber(String text) {
        // Drops every non-digit, so "+86 138-1234-5678" becomes 8613812345678. A digit string
        // above Long.MAX_VALUE makes parseLong throw NumberFormatException.
        String digits = text == null ? "" : text.replaceAll("\\D", "");
        return TextUtils.isEmpty(digits) ? 0 : Long.parseLong(digits);
    }

    /**
     * The first non-loopback IPv4 address, "" when none.
     */
    private static String getIpAddress() {
        try {
            // Interfaces and addresses are scanned in enumeration order, so the first match wins.
            // Any exception, including one from a null enumeration, ends the scan with "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "get ip address failed: errmsg=" + e.getMessage());
        }
        return "";
    }
}
