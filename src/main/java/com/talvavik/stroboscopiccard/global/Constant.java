/*
 * Holds app-wide flags, keys and the app's working folder. The build-mode fields are fixed once at
 * class load from TEST's initial value. initConstant picks APP_PATH at run time: external storage
 * when the write permission is granted, otherwise the app's cache dir. It then creates the folder.
 * SplashActivity calls it only after the user answers the permission request, so the check sees
 * that answer.
 */
package com.talvavik.stroboscopiccard.global;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.talvavik.stroboscopiccard.lib.util.LoLog;

import java.io.File;

public class Constant {
    public static String APP_PATH;
    public static final boolean LOG=true;

    /**
     * Not final, but BUGLY_APPKEY, BUGLY_APPID and API's base URL read it only once, when their
     * class loads.
     */
    public static boolean TEST=true;
    private static final String TEST_BUGLY_APPKEY="YOUR_TEST_BUGLY_APPKEY";
    private static final String RELEASE_BUGLY_APPKEY="YOUR_RELEASE_BUGLY_APPKEY";
    public static final String BUGLY_APPKEY=TEST?TEST_BUGLY_APPKEY:RELEASE_BUGLY_APPKEY;
    private static final String TEST_BUGLY_APPID="YOUR_TEST_BUGLY_APPID";
    private static final String RELEASE_BUGLY_APPID="YOUR_RELEASE_BUGLY_APPID";
    public static final String BUGLY_APPID=TEST?TEST_BUGLY_APPID:RELEASE_BUGLY_APPID;
    /**
     * Never assigned in this class.
     */
    public static  String UM_PUSH_SECRET;

    /**
     * Preference file names and keys; GUIDE_INFO matches the "guide_info" literal GuideActivity
     * uses.
     */
    public static class Share {
        public static final String Share_URL="Share_URL";
        public static final String DEFAULT_NAME="stroboscopiccard_share";//默认sharepreference名称
        public static final String USER_SHARE_NAME="user";
        public static final String Expiration_time="expiration_time";//token过期时间
        public static final String TOKEN="token";
        public static final String ThreeloginType = "threelogintype";
        public static final String DeviceToken="deviceToken";
        public static final String GUIDE_INFO="guide_info";//引导信息




    }

    /**
     * Value 15000; its unit is defined by whatever reads it.
     */
    public static final int CONNECT_TIME_OUT = 15000;//超时时间


    private Constant() {
    }
    public static void initConstant(Context context){
            try {
                // Set to external storage first; the lines below replace it with the cache path if
                // the permission is missing or anything throws.
                APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Stroboscopiccard/";
                PackageManager pm = context.getPackageManager();
                boolean permission = (PackageManager.PERMISSION_GRANTED ==
                        pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()));
                if (!permission)
                    APP_PATH = context.getCacheDir().getAbsolutePath() + "/Stroboscopiccard/";
            } catch (Exception e) {
                APP_PATH = context.getCacheDir().getAbsolutePath() + "/Stroboscopiccard/";
            }

            //文件夹是否存在
            File file = new File(APP_PATH);
            // A failed mkdirs is only logged, and APP_PATH keeps the path either way.
            if (!file.exists()) {
                boolean mkdirs = file.mkdirs();//创建根目录文件夹,判断是否创建成功
                LoLog.i("---创建根文件夹成功与否:" + mkdirs);

            }
            LoLog.i("---APP_PATH:"+APP_PATH);
        }


}
