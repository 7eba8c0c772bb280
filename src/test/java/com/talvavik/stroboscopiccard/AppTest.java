package com.talvavik.stroboscopiccard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.app.loginandregister.been.TokenBeen;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import server.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the replacement backend, started once on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Backend backend;

    static {
        try {
            backend = new Backend(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        backend.start();
        // API reads these when it is first loaded.
        System.setProperty("stroboscopiccard.api", backend.url());
        System.setProperty("stroboscopiccard.upload", backend.url());
        System.setProperty("stroboscopiccard.ocr", backend.url());
    }

    /** The local user lives in a static field: each test starts logged out, with the app's paths set as the splash sets them. */
    @Before
    public void loggedOut() {
        User.logout();
        Constant.initConstant(RuntimeEnvironment.getApplication());
    }

    /** Signs in with phone + SMS code as the login screen leaves it: token stored, USER_INFO read into User. */
    protected static String signIn(String phone) throws IOException {
        http(API.Register_and_Login.SEND_CODE + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"scenarios\":\"login\"}");
        String code = backend.smsCode(phone, "login");
        TokenBeen.DataBean token = new Gson().fromJson(http(API.Register_and_Login.QUICK_LOGIN + API.getBaseBody(),
                "{\"phone\":\"" + phone + "\",\"smsCode\":\"" + code + "\"}"), TokenBeen.class).getData();
        SharePrefTool.getInstance("token").putString("token", token.getToken());
        SharePrefTool.getInstance("expiration_time").putLong("expiration_time", token.getExpires_in());
        StringBuilder query = new StringBuilder();
        for (Object e : API.newParams().entrySet()) {
            query.append(query.length() == 0 ? "?" : "&").append(((Map.Entry<?, ?>) e).getKey()).append('=').append(((Map.Entry<?, ?>) e).getValue());
        }
        assertTrue(User.login(http(API.Register_and_Login.USER_INFO + query, null)));
        return token.getToken();
    }

    /** A plain request to the replacement backend: POST with a JSON body, or GET when the body is null. */
    protected static String http(String url, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (json != null) request.post(RequestBody.create(MediaType.parse("application/json"), json));
        try (okhttp3.Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            main.idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** The activity this one started last, checked by class. */
    protected static Intent started(Activity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        org.junit.Assert.assertEquals(target.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Writes what the screen shows to target/screens/NAME.png. */
    protected static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
