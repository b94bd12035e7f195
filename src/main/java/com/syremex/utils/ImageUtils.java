/*
 * Scales a bitmap, with filtering, to an exact size, rounding each size to the nearest pixel
 * (333.3 becomes 333); the aspect ratio is not preserved.
 */
package com.syremex.utils;

import android.graphics.Bitmap;

public class ImageUtils {

    /**
     * 把图片缩放到给定的宽高
     */
    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        return Bitmap.createScaledBitmap(bitmap, (int) Math.round(newWidth), (int) Math.round(newHeight), true);
    }
}
