package com.talvavik.stroboscopiccard.mine;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.global.API;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

/** Mine tests: profile, proof and review calls to the backend; photos fed back as the gallery and camera do. */
abstract class MineBase extends AppTest {

    static void profile(String json) throws IOException {
        post(API.Paper.UPDATE_USER_INFO, json);
    }

    static void submit(int category) throws IOException {
        post(API.Mine.COMMIT_APPROVE, "{\"file\":\"" + base64() + "\",\"type\":\"" + category * 4 + "\",\"category\":\"" + category + "\"}");
    }

    /** A green PNG as the screens send images: Base64 text. */
    static String base64() throws IOException {
        return Base64.getEncoder().encodeToString(Files.readAllBytes(png(cached("proof.png"), Color.GREEN).toPath()));
    }

    /** Gallery entry of the open photo dialog: the gallery returns a blue picture. */
    void pickFromGallery(Activity activity) throws IOException {
        pickFromGallery(activity, png(cached("gallery.png"), Color.BLUE));
    }

    /** Camera entry of the open photo dialog: the camera takes a red picture. */
    void takePhoto(Activity activity) throws IOException {
        takePhoto(activity, png(cached("camera.png"), Color.RED));
    }

    /** The first pixel of an image the backend stored. */
    static int pixel(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }
}
