package com.talvavik.stroboscopiccard.global;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.utils.Utils;
import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局Application
 */

public class StroboscopiccardApplication extends Application {

    /**
     * Open activities by class name; each BaseActivity adds itself in onCreate and removes itself in onDestroy.
     */
    public static Map<String, BaseActivity> sActivities = new HashMap<>();

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        OkGo.init(this);
        Utils.init(this);
    }

    /**
     * App Context for the helpers that are called without one (SharePrefTool, ToastUtil).
     */
    public static Context getContext() {
        return sContext;
    }
}
