// Stand-in for blankj utilcode 1.x (com.blankj.utilcode.utils.Utils): holds the Context the no-Context helpers use.
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {

    private static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        if (context != null) return context;
        throw new NullPointerException("u should init first");
    }
}
