/*
 * Finds the height in pixels of a display notch at the top of an activity's window. getNotchHeight
 * first asks the platform cutout API. Only when that yields no cutout does it try a chain of
 * device-specific checks in a fixed order, stopping at the first that reports a notch. Every check
 * writes into the single static notchHeight field, which getNotchHeight then returns, so that
 * value is shared across all calls and activities.
 */
package com.jalveren.sdk.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotchHelper {
    public static final String TAG = NotchHelper.class.getSimpleName();

    /**
     * Starts at 0 and is only ever overwritten, never reset. A call where no check matches
     * therefore returns the value left by an earlier call, or 0 on the first call.
     */
    private static int notchHeight = 0;

    /**
     * On API 28 and later, root insets are null until the decor view is attached, and then only
     * the device-specific checks run.
     */
    public static int getNotchHeight(Activity activity) {
        DisplayCutout displayCutout = applyAndroidPNotch(activity);
        if (displayCutout == null) {
            if (!checkXiaomiNotch(activity)) {
                if (!checkHuaweiNotch(activity)) {
                    if (!checkOppoNotch(activity)) {
                        if (!checkVivoNotch(activity)) {
                            checkMeizuNotch(activity);
                        }
                    }
                }
            }
        }
        return notchHeight;
    }
    /**
     * Besides taking the safe top inset as the height, this sets the window to never lay out into
     * the cutout, so it changes how the activity is drawn. Any exception yields null, which sends
     * getNotchHeight on to the device-specific checks.
     */
    @TargetApi(28)
    private static DisplayCutout applyAndroidPNotch(Activity activity) {
        View view = activity.getWindow().getDecorView();
        DisplayCutout displayCutout = null;
        if (Build.VERSION.SDK_INT >= 28) {
            try {
                WindowInsets windowInsets = view.getRootWindowInsets();
                if (windowInsets != null) {
                    displayCutout = windowInsets.getDisplayCutout();
                    if (displayCutout != null) {
                        notchHeight = windowInsets.getDisplayCutout().getSafeInsetTop();
                        Log.i(TAG,"notch height returned by android P api is " + notchHeight);
                        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                        params.layoutInDisplayCutoutMode =  WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
                        activity.getWindow().setAttributes(params);
                        displayCutout = windowInsets.getDisplayCutout();
                    }
                }
            }  catch (Exception e) {
                e.printStackTrace();
                displayCutout = null;
            }
        }
        return displayCutout;
    }
    private static boolean checkXiaomiNotch(Activity activity) {
        boolean ret = false;
        // A property value of 1 marks a notch. The height comes from the system "notch_height"
        // dimen, with 89 pixels used when that lookup leaves the height at zero or below.
        if (SystemProperties.getInt("ro.miui.notch", 0)  == 1) {
            ret = true;
            int resourceId = activity.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                notchHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
            if (notchHeight <= 0) {
                notchHeight = 89;
            }
            Log.i(TAG,"xiaomi notch height=" + notchHeight);
        }
        return ret;
    }

    private static boolean checkHuaweiNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            // The helper class is found by reflection. Where it does not exist, loadClass throws,
            // ret stays false and the chain moves on.
            Class notchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = notchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) hasNotchInScreen.invoke(notchSizeUtil);
            if (ret) {
                // getNotchSize is read as an int pair with the height at index 1. Because of the
                // zeroed default, a failed size lookup still returns true with height 0, which
                // ends the chain.
                int[] notchSize = new int[2];
                notchSize[0] = 0;
                notchSize[1] = 0;
                try {
                    notchSize = (int[]) notchSizeUtil.getMethod("getNotchSize").invoke(notchSizeUtil);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                notchHeight = notchSize[1];
                Log.i(TAG,"huawei notch height=" + notchHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return ret;
    }

    private static boolean checkOppoNotch(Activity activity) {
        // Only a system feature flag is checked, and the height is then a fixed 80 pixels.
        boolean ret = activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        if (ret) {
            notchHeight = 80;
            Log.i(TAG,"oppo notch height=" + notchHeight);
        }
        return ret;
    }

    private static boolean checkVivoNotch(Activity activity) {
        boolean ret = false;
        try {
            ClassLoader classLoader = activity.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            Method method = ftFeature.getMethod("isFeatureSupport" , int.class);
            // When the reflected isFeatureSupport reports true for this feature id, the height is
            // whatever AppUtil.dpToPx returns for 27 on this activity.
            ret = (Boolean) method.invoke(ftFeature , 0x00000020);
            if (ret) {
                notchHeight = AppUtil.dpToPx(activity, 27.0F);
                Log.i(TAG, "vivo notch height=" + notchHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private static boolean checkMeizuNotch(Activity activity) {
        boolean ret = false;
        try {
            Class flymeFeatureClass = Class.forName("flyme.config.FlymeFeature");
            Field IS_FRINGE_DEVICE = flymeFeatureClass.getDeclaredField("IS_FRINGE_DEVICE");
            // The flag is a static field, hence get(null). If the "fringe_height" resource is
            // absent, ret stays true but notchHeight keeps its earlier value.
            ret = (Boolean) IS_FRINGE_DEVICE.get(null);
            if (ret) {
                int resourceId = activity.getResources().getIdentifier("fringe_height", "dimen", "android");
                if (resourceId > 0) {
                    notchHeight = activity.getResources().getDimensionPixelSize(resourceId);
                    Log.i(TAG,"meizu notch height=" + notchHeight);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
