/*
 * Stand-in for the photo picker library, which no registry serves: the extras that
 * PhotoPickerActivity reads.
 */
package me.iwf.photopicker.utils;

import android.content.Intent;

public class PhotoPickerIntent {

    public static final String EXTRA_MAX_COUNT = "MAX_COUNT";
    public static final String EXTRA_SHOW_CAMERA = "SHOW_CAMERA";
    public static final String EXTRA_OPEN_CAMERA = "OPEN_CAMERA";

    public static void setPhotoCount(Intent intent, int photoCount) {
        intent.putExtra(EXTRA_MAX_COUNT, photoCount);
    }

    public static void setShowCamera(Intent intent, boolean showCamera) {
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
    }

    public static void setOpenCamera(Intent intent, boolean openCamera) {
        intent.putExtra(EXTRA_OPEN_CAMERA, openCamera);
    }
}
