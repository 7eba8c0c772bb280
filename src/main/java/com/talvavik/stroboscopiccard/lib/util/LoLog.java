/*
 * Static shortcuts over the Logger library, which is initialised with one fixed tag when the class
 * loads. The tag-taking overloads log under the tag given by the caller instead.
 */
package com.talvavik.stroboscopiccard.lib.util;

import com.orhanobut.logger.Logger;

public class LoLog {

    private static final String TAG = "stroboscopiccard";

    static {
        // Runs once at class load, so the tag is set before any of these methods logs.
        Logger.init(TAG);
    }

    // Log.i
    public static void i(Object content){
        // String.valueOf turns any object into text, including null, which becomes "null".
        Logger.i(String.valueOf(content));
    }
    public static void v(String msg) {
        Logger.v(msg);
    }

    public static void d(String msg) {
        Logger.d(msg);
    }

    public static void e(String msg) {
        Logger.e(msg);
    }

    public static void w(String msg) {
        Logger.w(msg);
    }

    public static void json(String json) {
        Logger.json(json);
    }

    // 带tag的输出
    public static void json(String tag, String json) {
        Logger.t(tag).json(json);
    }

    public static void i(String tag, String msg) {
        Logger.t(tag).i(msg);
    }

    public static void v(String tag, String msg) {
        Logger.t(tag).v(msg);
    }

    public static void d(String tag, String msg) {
        Logger.t(tag).d(msg);
    }

    public static void e(String tag, String msg) {
        Logger.t(tag).e(msg);
    }

    public static void w(String tag, String msg) {
        Logger.t(tag).w(msg);
    }

}
