package com.talvavik.stroboscopiccard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.TokenBeen;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.util.CountdownTool;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;
import com.talvavik.stroboscopiccard.widgets.dialog.StroboscopiccardDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import server.Backend;

import static org.junit.Assert.assertEquals;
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

    /** setOnClickSolveShake drops a second click within 1.5 s (RxJava time): tap moves this clock on first. */
    private final TestScheduler clock = new TestScheduler();

    /**
     * The local user lives in a static field: each test starts logged out, with the app's paths set as the splash sets them,
     * and the click throttle on the test's clock.
     */
    @Before
    public void loggedOut() {
        User.logout();
        Constant.initConstant(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void resetClock() throws InterruptedException {
        RxJavaPlugins.reset();
        // Requests still running and countdowns still ending answer now, before the main looper is reset, not into
        // a later test.
        long end = System.currentTimeMillis() + 20000;
        while ((OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0 || countdownRunning())
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    private static boolean countdownRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(CountdownTool.class.getName())) return true;
            }
        }
        return false;
    }

    /** Signs in with phone + SMS code as the login screen leaves it: token stored, USER_INFO read into User. */
    protected static String signIn(String phone) throws IOException {
        http(API.Register_and_Login.SEND_CODE + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"scenarios\":\"login\"}");
        String code = backend.smsCode(phone, "login");
        TokenBeen.DataBean token = new Gson().fromJson(http(API.Register_and_Login.QUICK_LOGIN + API.getBaseBody(),
                "{\"phone\":\"" + phone + "\",\"smsCode\":\"" + code + "\"}"), TokenBeen.class).getData();
        SharePrefTool.getInstance("token").putString("token", token.getToken());
        SharePrefTool.getInstance("expiration_time").putLong("expiration_time", token.getExpires_in());
        assertTrue(User.login(post(API.Register_and_Login.USER_INFO, null)));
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

    /** A request as the signed-in user (the token stored last). */
    protected static String post(String url, String json) throws IOException {
        return http(url + API.getLoginedBaseBody(), json);
    }

    /** The reviewer's decision on the signed-in user's pending proof. */
    protected static void review(int category, int status) throws IOException {
        http(backend.url() + "/admin/approve?uid=" + User.getInstance().getUid() + "&category=" + category + "&status=" + status, null);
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

    /** Runs the main looper one task at a time until the condition holds: idling never ends while a progress spins. */
    protected static void stepUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) Thread.sleep(20);
            else looper.runOneTask();
        }
    }

    /** Waits for this toast, then forgets the toasts so far. */
    protected static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 20000);
        ShadowToast.reset();
    }

    /** The app's progress dialog is on screen. */
    protected static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof StroboscopiccardDialog && d.isShowing()) return true;
        }
        return false;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    protected void tap(View view) {
        press(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap that leaves the main looper alone, for screens that never let it idle while their progress shows. */
    protected void press(View view) {
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        view.performClick();
    }

    protected static void type(Activity activity, int id, CharSequence text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** The row at this position, after laying the screen out. */
    protected static View row(Activity activity, RecyclerView list, int position) {
        layout(activity);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static File cached(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /** A 40 x 30 PNG of one colour. */
    protected static File png(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the open photo dialog's gallery entry and hands back this file, as the gallery app does. */
    protected void pickFromGallery(Activity activity, File file) {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_from_gallery));
        galleryResult(activity, file);
    }

    /** The gallery was asked for a picture: it hands back this file. */
    protected static void galleryResult(Activity activity, File file) {
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Camera entry of the open photo dialog: the camera writes this picture where the MediaStore row points. */
    protected void takePhoto(Activity activity, File picture) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The screens insert a row with _data, as legacy storage allowed; Robolectric's FakeMediaProvider follows
        // scoped storage and refuses it, so the row is only recorded here.
        ShadowContentResolver.registerProviderInternal("media", null);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo));
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        File shot = new File(rows.get(rows.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        shot.getParentFile().mkdirs();
        Files.copy(picture.toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The activity this one started last, checked by class. */
    protected static Intent started(Activity from, Class<?> target) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", intent != null);
        assertEquals(target.getName(), intent.getComponent().getClassName());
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
