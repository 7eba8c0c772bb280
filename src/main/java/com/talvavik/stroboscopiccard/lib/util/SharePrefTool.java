/*
 * Thin wrapper over a named, private SharedPreferences file opened through the application
 * context. getInstance builds a new wrapper on every call, and every write goes through commit.
 */
package com.talvavik.stroboscopiccard.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;

/**
 * SharedPreferences工具类，按名称取得一个preferences文件
 */

public class SharePrefTool {

    private SharedPreferences mSp;

    private SharePrefTool(String name) {
        mSp = StroboscopiccardApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static SharePrefTool getInstance(String name) {
        return new SharePrefTool(name);
    }

    public String getString(String key, String defValue) {
        return mSp.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mSp.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mSp.getBoolean(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes synchronously on the calling thread; its boolean result is not passed back
        // to the caller.
        mSp.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        mSp.edit().putBoolean(key, value).commit();
    }

    public void putInt(String key, int value) {
        mSp.edit().putInt(key, value).commit();
    }

    public void putLong(String key, long value) {
        mSp.edit().putLong(key, value).commit();
    }

    public void clear() {
        mSp.edit().clear().commit();
    }
}
