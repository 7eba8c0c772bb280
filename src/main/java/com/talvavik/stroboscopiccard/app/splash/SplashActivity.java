/*
 * Runs the launch screen and moves on to MainActivity once a countdown ends. initView inflates the
 * layout and caches the window's decor view. onStart then hides the system bars when a navigation
 * bar is detected. loadData builds a countdown but does not start it, and posts a job onto the
 * image view's queue. That job reloads any saved user, refreshes the user info and token in the
 * background, and asks for storage and location permissions. Whether the user grants or denies,
 * permissionListener starts the countdown and sets the app folder. When the countdown completes it
 * opens MainActivity, so the order is permission answer, countdown, then the main screen.
 */
package com.talvavik.stroboscopiccard.app.splash;

import android.Manifest;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.UserInfo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.TokenBeen;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.CountdownTool;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class SplashActivity extends BaseActivity {
    /**
     * One request code serves both permission requests, so each answer reaches the same
     * permissionListener.
     */
    private static final int PERMISSION_EXTERNAL_STORAGE = 10001;
    private View decorView;
    /**
     * Countdown length, counted in whatever unit CountdownTool uses.
     */
    private int mSum=3;
    private CountdownTool mCountdown;
    /**
     * Also used as a handle to post the login check onto the UI thread's queue.
     */
    private ImageView iv;
    private boolean mLogin;

        @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
            // Cached for init, which sets the system UI flags on it each time the activity starts.
            decorView = getWindow().getDecorView();
        setContentView(R.layout.activity_splash);
        iv = (ImageView) findViewById(R.id.iv);
    }

    @Override
    protected void onStart() {
        // Runs on every start, including a return from another app, so the full-screen flags are
        // applied again.
        init();
        super.onStart();

    }

    private void init() {
        // 隐藏导航栏并进入沉浸式全屏的 SystemUiVisibility 标志组合
        int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // IMMERSIVE_STICKY exists only from KitKat on, and devices without a navigation bar are
        // left alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && checkDeviceHasNavigationBar()) {
            decorView.setSystemUiVisibility(flag);
        }
    }



    /**
     * Starts from the framework's config_showNavigationBar resource; an id of 0 means the resource
     * is missing, and the answer stays false. Next it reads the qemu.hw.mainkeys system property
     * through reflection, because SystemProperties is not public API. "1" forces false, "0" forces
     * true, and any other value keeps the resource answer. If reflection fails, the stack trace is
     * printed and the resource answer is returned.
     */
    public boolean checkDeviceHasNavigationBar() {
        boolean hasNavigationBar = false;
        Resources rs = getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            // get is static, so the class object passed as receiver is ignored by invoke.
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks for a wider set of permissions after the user comes back to the activity. The
        // answer goes through permissionListener, which starts the countdown again and reruns
        // initConstant; onCountComplete guards against a second launch of Main.
        AndPermission.with(this)
                .requestCode(PERMISSION_EXTERNAL_STORAGE)
                .permission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_LOGS,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.SET_DEBUG_APP,
                        Manifest.permission.SYSTEM_ALERT_WINDOW,
                        Manifest.permission.GET_ACCOUNTS,
                        Manifest.permission.WRITE_APN_SETTINGS,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .send();

    }

    @Override
    protected void loadData() {
        // Created here but not started; only the permission answer starts it.
        mCountdown = CountdownTool.createCountdown(mSum);
        mCountdown.setListener(new CountdownTool.OnCountdownListener() {
            @Override
            public void onStart(int current) {

            }

            @Override
            public void onUpdate(int current) {

            }

            @Override
            public void onComplete(int current) {
                onCountComplete();
            }
        });

            //延迟进行判断
            iv.post(new Runnable() {
                @Override
                public void run() {
                    // loadUserInfo reports whether a previously logged-in user was restored
                    // locally.
                    mLogin = User.loadUserInfo();
                    if (mLogin) {//以前登录过
                        //更新用户信息

                        updateUserInfo();
                        // Both requests run in the background without waiting for each other, and
                        // opening Main does not wait for them either.
                        uadateToken();

                    }
                    // Asked last, so the countdown, which this answer starts, never begins before
                    // the user has responded.
                    AndPermission.with(SplashActivity.this)
                            .requestCode(PERMISSION_EXTERNAL_STORAGE)
                            .permission(Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION)
                            .send();
                }
            });
    }

    private void uadateToken() {
        long expires_in = User.getInstance().getExpires_in();
        // expires_in is compared as epoch seconds. Example: if it equals now + 20, then 20 < 30
        // and the token is refreshed. If it equals now + 60, nothing is sent. An expiry already in
        // the past gives a negative difference and also refreshes.
        long timeStampSec = System.currentTimeMillis() / 1000;
        if (expires_in-timeStampSec<30){
            String token = SharePrefTool.getInstance(Constant.Share.TOKEN).getString(Constant.Share.TOKEN, "");
            // getparams signs over the stored token but leaves it out of the map, so the token is
            // added here.
            HashMap getparams = API.getparams();
            getparams.put(Constant.Share.TOKEN,token);
            HttpRequest.get(API.Register_and_Login.UPDATE_TOKEN, getparams,  null, new HttpStringCallback(){

                @Override
                public void onSuccess(String result, Response response) {
                    Gson gson=new Gson();
                    TokenBeen tokenBeen = gson.fromJson(result, TokenBeen.class);
                    SharePrefTool sptoken = SharePrefTool.getInstance(Constant.Share.TOKEN);
                    SharePrefTool spExpiration_time = SharePrefTool.getInstance(Constant.Share.Expiration_time);
                    // The new expiry and token are written to their preference files and to the
                    // User singleton, and setupLocalUser then saves the user.
                    spExpiration_time.putLong(Constant.Share.Expiration_time,tokenBeen.getData().getExpires_in());
                    sptoken.putString(Constant.Share.TOKEN, tokenBeen.getData().getToken());
                    User user = User.getInstance();
                    user.setToken(tokenBeen.getData().getToken());
                    user.setExpires_in(tokenBeen.getData().getExpires_in());
                    User.setupLocalUser();
                }

                // Failures are ignored, so the old token stays in place.
                @Override
                public void onError(Exception e, String errorMsg, Response response) {

                }
            });

        }
    }

    private void updateUserInfo() {
        // newParams already carries sign, timestamp and token.
        HashMap getparams = API.newParams();
        HttpRequest.get(API.Register_and_Login.USER_INFO, getparams, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // A 504 body is not parsed, so the cached user fields stay unchanged.
                if (response.code()==504){

                }else {
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                    UserInfo.DataBean userInfoData = userInfo.getData();
                    int personalAuth = userInfoData.getPersonalAuth();
                    int companyAuth = userInfoData.getCompanyAuth();
                    User instance = User.getInstance();
                    instance.setPersonalAuth(personalAuth);
                    instance.setCard_weixin_url(userInfoData.getCard_weixin_url());
                    instance.setCompanyAuth(companyAuth);
                    User.setupLocalUser();//更新本地用户数据
                }

            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if loadData never ran before the activity was destroyed.
        if (mCountdown != null) {
            mCountdown.stop();
        }

    }
    private void onCountComplete() {
        // Back from another app, onRestart's permission answer starts the countdown again: only
        // the first end opens Main.
        if (isFinishing()) {
            return;
        }
        startActivity(MainActivity.class);
        // Stopping before finish keeps the countdown from firing more callbacks once the splash is
        // gone.
        mCountdown.stop();
        finish();

    }


    /**
     * Grant and denial are handled the same way. initConstant checks the write permission itself,
     * so the folder it picks still depends on the answer.
     */
    PermissionListener permissionListener=new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            mCountdown.start();
            Constant.initConstant(SplashActivity.this);

        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            mCountdown.start();
            Constant.initConstant(SplashActivity.this);

        }
    };



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // AndPermission matches the request code and calls onSucceed or onFailed on
        // permissionListener.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);

    }

}
