// Stands in for umeng's UMImage: a share thumbnail (the plain-text share sends no picture).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
