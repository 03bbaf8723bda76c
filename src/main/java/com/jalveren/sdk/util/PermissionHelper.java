/*
 * Runs the runtime permission flow for an activity in two steps. requestPermissions asks Android
 * only for the permissions still missing. If none are missing, it calls the activity's
 * onRequestPermissionsResult itself with every result granted, so both cases reach the activity
 * the same way. handleRequestResult then takes that answer. A full grant sets the
 * isAllPermsGranted flag in DataStore and posts the request code to the handler. A refusal shows a
 * dialog leading to the app's settings page, and force decides whether that dialog can be
 * dismissed or instead closes the activity.
 */
package com.jalveren.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.jalveren.sdk.DataStore;
import com.jalveren.sdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    /**
     * Asks Android for the permissions not yet granted; with none left, answers at once as granted.
     */
    public static void requestPermissions(Activity activity, Handler handler, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Only the missing subset goes to Android, so its answer carries that shorter array,
            // while the shortcut below reports every permission passed in.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
            return;
        }
        DataStore.getInstance().setFlag("isAllPermsGranted");
        int[] grantResults = new int[permissions.length];
        Arrays.fill(grantResults, PackageManager.PERMISSION_GRANTED);
        // Runs synchronously, before requestPermissions returns. An empty permissions array also
        // lands here, with empty arrays.
        activity.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sends the request code to the handler when all are granted, else explains the refusal.
     */
    public static void handleRequestResult(final Activity activity, Handler handler, final boolean force, final int requestCode, String[] permissions, int[] grantResults) {
        boolean allGranted = true;
        // An empty grantResults array leaves allGranted true and counts as a full grant.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (allGranted) {
            DataStore.getInstance().setFlag("isAllPermsGranted");
            handler.sendEmptyMessage(requestCode);
            return;
        }
        // These request codes get extra handling on refusal, and the dialog below is still shown
        // after either branch.
        if (requestCode == 20007 || requestCode == 20010) {
            handler.sendEmptyMessage(20009);
        } else if (requestCode == 20011 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ApkInstaller.openUnknownSourcesSettings(activity);
        }
        new AlertDialog.Builder(activity)
                .setMessage(force ? R.string.app_permission_force_set_hint : R.string.app_permission_set_hint)
                .setCancelable(!force)
                .setPositiveButton(R.string.app_permission_set, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                        // Passes the same request code, so the activity's result comes back under
                        // it.
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setNegativeButton(force ? R.string.app_permission_close : R.string.app_permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without force, the negative button only closes the dialog.
                        if (force) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}
