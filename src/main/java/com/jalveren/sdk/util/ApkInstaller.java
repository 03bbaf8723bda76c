/*
 * Launches the system package installer for an APK file path from an Activity. install first
 * checks, on Android O and later, whether the app may request package installs, and then either
 * goes on to installOnUiThread or asks for the REQUEST_INSTALL_PACKAGES permission.
 * installOnUiThread builds an ACTION_VIEW intent and starts it on the UI thread.
 * openUnknownSourcesSettings opens the unknown-sources screen. The static apkPath holds the last
 * non-empty path passed in, and it stays set when install stops at the permission request.
 */
package com.jalveren.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

public class ApkInstaller {

    private static final String logTag = ApkInstaller.class.getSimpleName();
    /**
     * Public and mutable. Both entry points write it before any platform check, so it holds the
     * path even when the permission request ends the call without installing.
     */
    public static String apkPath = null;

    public static void install(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            Log.e(logTag, "install apk failed: apk path is null");
            return;
        }
        apkPath = path;
        Log.d(logTag, "apkpath=" + apkPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager pm = activity.getPackageManager();
            // canRequestPackageInstalls reflects the user's unknown-sources grant for this app.
            // When it is false, no install is started here; only the permission request goes out.
            if (pm.canRequestPackageInstalls()) {
                installOnUiThread(activity, path);
            } else {
                // Uses request code 20011, the same code that openUnknownSourcesSettings passes to
                // startActivityForResult, so a single result handler can match both.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 20011);
            }
        } else {
            installOnUiThread(activity, path);
        }
    }

    public static void installOnUiThread(final Activity activity, final String path) {
        if (TextUtils.isEmpty(path)) {
            Log.e(logTag, "install apk failed: apk path is null");
            return;
        }
        apkPath = path;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    File apkFile = new File(path);
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // From Android N a file URI in an intent is rejected, so a content URI from
                    // the FileProvider with authority "<package>.fileprovider" is sent with a read
                    // grant. If that provider is not declared, getUriForFile throws and the catch
                    // shows the toast.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri data = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apkFile);
                        installIntent.setDataAndType(data, "application/vnd.android.package-archive");
                    } else {
                        installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                    }
                    activity.startActivity(installIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "无法打开APK安装器", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Callers need API 26 or later. A failure to open the settings screen is printed and otherwise
     * ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void openUnknownSourcesSettings(Activity activity) {
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
            activity.startActivityForResult(intent, 20011);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
