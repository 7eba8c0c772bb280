/*
 * Encodes a bitmap as JPEG at quality 90 and returns the bytes as Base64 text.
 */
package com.talvavik.stroboscopiccard.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap工具类
 */

public class BitmapUtil {

    private BitmapUtil() {
    }

    /**
     * 把bitmap转化为Base64字符串（JPEG）
     */
    public static String bitmapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
        // Base64.DEFAULT wraps its output with line breaks.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
