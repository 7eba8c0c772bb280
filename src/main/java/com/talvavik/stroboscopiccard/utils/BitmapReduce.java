/*
 * Scales a bitmap down so that its longer side is at most 1280 px, keeping the aspect ratio.
 */
package com.talvavik.stroboscopiccard.utils;

import android.graphics.Bitmap;

/**
 * 图片按比例压缩
 */

public class BitmapReduce {

    private static final float MAX_SIZE = 1280f;

    private BitmapReduce() {
    }

    /**
     * 按比例缩小图片，长边不超过1280像素
     */
    public static Bitmap compressScale(Bitmap image) {
        int w = image.getWidth();
        int h = image.getHeight();
        // E.g. 4000x3000 gives a scale of 0.32 and an output of 1280x960. A scale of 1 or more
        // returns the same bitmap object, not a copy.
        float scale = MAX_SIZE / Math.max(w, h);
        if (scale >= 1f) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, Math.round(w * scale), Math.round(h * scale), true);
    }
}
