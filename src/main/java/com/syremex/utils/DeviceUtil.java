/*
 * Static helpers that read device facts from the platform: screen width and height in pixels from
 * display metrics, the secure Android ID, this app's version name, the SDK level, and brand joined
 * to model.
 */
package com.syremex.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备信息
 */
public class DeviceUtil {

    public static Point getDeviceSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // Any failure during the lookup, including an unknown package, gives an empty string
            // instead of an exception.
            return "";
        }
    }

    /**
     * Returns the platform SDK level, not the app's own version.
     */
    public static int getVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getTelBrandAndModel() {
        return Build.BRAND + " " + Build.MODEL;
    }
}
