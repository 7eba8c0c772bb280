package com.talvavik.stroboscopiccard.material;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.global.API;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;

import javax.imageio.ImageIO;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the material and works tests: progress, pictures and the image server. */
public abstract class MaterialBase extends AppTest {
    /** Lets the app's 4 s progress re-polls run until the condition holds. */
    protected static void waitPolling(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            return condition.call();
        }, 20000);
    }

    /** Taps the open photo dialog's gallery entry; the gallery hands back a media row whose file-path column holds this path (or none). */
    protected void pickGalleryRow(Activity activity, String path) {
        ShadowContentResolver.registerProviderInternal("gallery", new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
                MatrixCursor cursor = new MatrixCursor(projection);
                cursor.addRow(new Object[]{path});
                return cursor;
            }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
        });
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_from_gallery));
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
    }

    /** A real PNG file, as a gallery or camera leaves it. */
    protected static File png(String name, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) image.setRGB(x, y, (x * 255 / width) << 16 | (y * 255 / height) << 8 | 0x80);
        }
        File file = cached(name);
        ImageIO.write(image, "png", file);
        return file;
    }

    /** GET (json null) or POST to the image server with the raw token as Authorization. */
    protected static JsonObject imageServer(String url, String token, RequestBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(url).header("Authorization", token);
        if (body != null) request.post(body);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Uploads a picture ("picture") or panorama image ("panorama") as the app does and waits until it is processed. */
    protected static String upload(String token, String kind, File file) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("files", file.getName(), RequestBody.create(MediaType.parse("image/png"), file)).build();
        String gen = imageServer("picture".equals(kind) ? API.Mine.IMAGE_normal_up : API.Mine.up_IMAGE, token, body)
                .getAsJsonArray("data").get(0).getAsJsonObject().get("genItemName").getAsString();
        String[] id = new String[1];
        waitFor(() -> {
            JsonElement dataId = progress(token, gen).get("dataId");
            id[0] = dataId == null ? null : dataId.getAsString();
            return id[0] != null;
        }, 20000);
        return id[0];
    }

    protected static JsonObject progress(String token, String genItemName) throws IOException {
        return imageServer(API.Mine.QUERY_PROGRESS + "?genItemName=" + genItemName, token, null).getAsJsonObject("data");
    }

    /** A signed call of the app API for the signed-in user; extra query is "&k=v…". */
    protected static JsonObject api(String url, String query, String json) throws IOException {
        return JsonParser.parseString(http(url + API.getLoginedBaseBody() + query, json)).getAsJsonObject();
    }

    /** A work body as the group screen posts it. */
    protected static String work(String title, String... materialIds) {
        JsonObject work = new JsonObject();
        work.addProperty("title", title);
        work.addProperty("desc", title + "的全景");
        work.addProperty("lng", 120.2);
        work.addProperty("lat", 30.3);
        work.addProperty("province", "浙江省");
        work.addProperty("city", "杭州市");
        work.addProperty("district", "西湖区");
        JsonArray material = new JsonArray();
        for (int i = 0; i < materialIds.length; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("id", materialIds[i]);
            m.addProperty("title", "第" + (i + 1) + "张");
            m.addProperty("position", i);
            material.add(m);
        }
        work.add("material", material);
        return work.toString();
    }
}
