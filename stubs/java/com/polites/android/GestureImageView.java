/*
 * Stand-in for the zoomable image view library, which no registry serves: a plain ImageView
 * that layouts can inflate. The app calls only setScaleType and setImageBitmap; no pinch zoom.
 */
package com.polites.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
