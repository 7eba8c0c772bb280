package com.talvavik.stroboscopiccard.mine;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mine tests: profile, proof and review calls to the backend; photos fed back as the gallery and camera do. */
abstract class MineBase extends AppTest {

    static void profile(String json) throws IOException {
        http(API.Paper.UPDATE_USER_INFO + API.getLoginedBaseBody(), json);
    }

    static void submit(int category) throws IOException {
        http(API.Mine.COMMIT_APPROVE + API.getLoginedBaseBody(),
                "{\"file\":\"" + base64() + "\",\"type\":\"" + category * 4 + "\",\"category\":\"" + category + "\"}");
    }

    /** A green PNG as the screens send images: Base64 text. */
    static String base64() throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(png(cached("proof.png"), Color.GREEN).toPath()));
    }

    /** The reviewer's decision on the signed-in user's pending proof. */
    static void review(int category, int status) throws IOException {
        http(backend.url() + "/admin/approve?uid=" + User.getInstance().getUid() + "&category=" + category + "&status=" + status, null);
    }

    static File cached(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    static File png(File file, int color) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Gallery entry of the open photo dialog: the gallery returns a file Uri of a blue picture. */
    static void pickFromGallery(Activity activity) throws IOException {
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_from_gallery).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(cached("gallery.png"), Color.BLUE))));
    }

    /** Camera entry of the open photo dialog: the camera writes a red picture where the MediaStore row points. */
    static void takePhoto(Activity activity) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The screens insert a row with _data, as legacy storage allowed; Robolectric's FakeMediaProvider follows
        // scoped storage and refuses it, so the row is only recorded here.
        ShadowContentResolver.registerProviderInternal("media", null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(activity.getContentResolver()).getInsertStatements();
        ContentValues row = rows.get(rows.size() - 1).getContentValues();
        png(new File(row.getAsString(MediaStore.Images.Media.DATA)), Color.RED);
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The first pixel of an image the backend stored. */
    static int pixel(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
