/*
 * Runs the card flow end to end against the running backend and image server under Robolectric.
 * Scanned OCR text fills a new card, and saving it writes the profile and opens the background
 * screen. That screen's three tabs (panoramas 0, groups 1, pictures 2) are then paged, previewed,
 * uploaded to and deleted from. Each test signs in its own phone number, so server-side data from
 * one test does not reach another. Results are checked in the UI and again by querying the backend
 * directly through api and imageServer. Token expiry is forced by rewriting backend.expiry and
 * then put back, so that later calls succeed.
 */
package com.talvavik.stroboscopiccard.material;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.AlreadySaveActivity;
import com.talvavik.stroboscopiccard.app.homepager.CardBackgroundSettingAcitivity;
import com.talvavik.stroboscopiccard.app.homepager.CardPreviewActivity;
import com.talvavik.stroboscopiccard.app.homepager.CustomizeActivity;
import com.talvavik.stroboscopiccard.app.homepager.DownloadApkActivity;
import com.talvavik.stroboscopiccard.app.homepager.NewReleaseCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.ExplorerAndApk;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.StroboscopicGroupActivity;
import com.talvavik.stroboscopiccard.global.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import io.card.payment.CardIOActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the stroboscopic card from a scan, card background materials, uploads to the image server. Phones 1390006xxxx. */
public class StroboscopicCardTest extends MaterialBase {

    @Test
    public void scanFillsOwnCardRescanRefillsAndSaveOpensBackgrounds() throws Exception {
        signIn("13900060001");
        // The launch intent carries the card image bytes as "bitmap" and the OCR text as
        // "scanmessage", the same two extras the rescan result below returns.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), NewReleaseCardActivity.class)
                .putExtra("bitmap", Files.readAllBytes(png("card1.png", 90, 54).toPath()))
                .putExtra("scanmessage", scan("李雷", "经理", "13900061111"));
        NewReleaseCardActivity nr = open(NewReleaseCardActivity.class, launch);
        assertEquals("李雷", text(nr, R.id.tv_name));
        assertEquals("13900061111", text(nr, R.id.tv_phone));
        assertEquals("经理", text(nr, R.id.tv_position));
        // The company comes from the fixed company item in scan(), which both scans share, so it
        // is not re-checked after the rescan.
        assertEquals("声光科技", text(nr, R.id.tv_company));

        tap(nr.findViewById(R.id.iv_again_scan));
        // The rescan has to start CardIOActivity for a result; receiveResult then replays the
        // activity's result handling with the second scan, which must overwrite the fields.
        ShadowActivity.IntentForResult rescan = shadowOf(nr).getNextStartedActivityForResult();
        assertEquals(CardIOActivity.class.getName(), rescan.intent.getComponent().getClassName());
        shadowOf(nr).receiveResult(rescan.intent, Activity.RESULT_OK, new Intent()
                .putExtra("bitmap", Files.readAllBytes(png("card2.png", 90, 54).toPath()))
                .putExtra("scanmessage", scan("韩梅梅", "总监", "13900062222")));
        assertEquals("韩梅梅", text(nr, R.id.tv_name));
        assertEquals("总监", text(nr, R.id.tv_section));

        // The next step completes only after a backend reply, so waitFor polls for up to 20000 ms
        // until an activity start is recorded.
        tap(nr.findViewById(R.id.tv_next));
        waitFor(() -> shadowOf(nr).peekNextStartedActivity() != null, 20000);
        started(nr, CardBackgroundSettingAcitivity.class);
        assertEquals("上传成功,请选择模板", ShadowToast.getTextOfLatestToast());
        // The profile is read back from the backend for the signed-in user, so these asserts prove
        // that the second scan, not the first, was stored, with card_img placed under the
        // backend's /files/ path.
        JsonObject me = api(API.Register_and_Login.USER_INFO, "", null).getAsJsonObject("data");
        assertEquals("韩梅梅", me.get("full_name").getAsString());
        assertEquals("13900062222", me.get("phone").getAsString());
        assertEquals("总监", me.get("job").getAsString());
        assertTrue(me.get("card_img").getAsString().startsWith(backend.url() + "/files/"));
        // The in-memory User singleton must hold the new name as well as the backend.
        assertEquals("韩梅梅", User.getInstance().getFull_name());
    }

    @Test
    public void newCardTakesAGalleryRowWithoutPathAndSurvivesAFailedProfileReload() throws Exception {
        String token = signIn("13900060008");
        NewReleaseCardActivity nr = open(NewReleaseCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewReleaseCardActivity.class)
                .putExtra("bitmap", Files.readAllBytes(png("card3.png", 90, 54).toPath()))
                .putExtra("scanmessage", scan("王磊", "经理", "13900063333")));
        // Newer systems hand out gallery rows without a file path: no picture comes of it.
        tap(nr.findViewById(R.id.hd_relayout));
        // Passing null makes the provider's only row carry a null path column, so the screen must
        // go on without a picture.
        pickGalleryRow(nr, null);
        // The card is stored, then the profile reload fails (the token expired meanwhile): the progress goes all the same.
        nr.findViewById(R.id.tv_next).performClick();
        // The backend is polled rather than the UI, with a 20000 ms deadline and 20 ms sleeps.
        // Once full_name matches, the card is known to be stored, so the token is expired only
        // after that point and the failure hits the profile reload rather than the save.
        long end = System.currentTimeMillis() + 20000;
        while (!"王磊".equals(api(API.Register_and_Login.USER_INFO, "", null).getAsJsonObject("data").get("full_name").getAsString())) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        long expiry = backend.expiry.get(token);
        // Expiry is kept in epoch seconds, matching currentTimeMillis()/1000; one hour in the past
        // invalidates the token, and it is restored two lines later so later backend calls still
        // work.
        backend.expiry.put(token, System.currentTimeMillis() / 1000 - 3600);
        // The test only passes if the progress indicator closes despite the failed reload.
        stepUntil(() -> !progressShowing());
        backend.expiry.put(token, expiry);
    }

    @Test
    public void threeTabsPageByTenAndShowNoData() throws Exception {
        String token = signIn("13900060002");
        File pano = png("pano.png", 400, 200);
        List<String> ids = new ArrayList<>();
        // Eleven panoramas come from one file, so the first page (ten rows) leaves exactly one for
        // page two.
        for (int i = 0; i < 11; i++) ids.add(upload(token, "panorama", pano));
        for (int i = 0; i < 10; i++) api(API.Mine.UP_GORUP_INFO, "", work("河边" + i, ids.get(i)));
        // Ten single-material groups plus this two-material one make eleven groups. No "picture"
        // upload is made, so the pictures tab must show its no-data view.
        api(API.Mine.UP_GORUP_INFO, "", work("江边", ids.get(0), ids.get(1)));
        // The activity is built through a controller, not open, because the test pauses and
        // resumes it later.
        ActivityController<CardBackgroundSettingAcitivity> controller = Robolectric.buildActivity(CardBackgroundSettingAcitivity.class).setup();
        CardBackgroundSettingAcitivity cb = controller.get();
        RecyclerView panoramas = list(cb, 0);
        RecyclerView groups = list(cb, 1);
        View pictures = page(cb, 2);
        // Ten of eleven panoramas and ten of eleven groups on first load prove a page size of ten.
        waitFor(() -> panoramas.getAdapter().getItemCount() == 10 && groups.getAdapter().getItemCount() == 10
                && pictures.findViewById(R.id.no_data).getVisibility() == View.VISIBLE, 20000);
        // Pulls while the token has expired fail: the progress goes, and the next pull asks for the same page.
        long expiry = backend.expiry.get(token);
        // With the token expired, every pull fails; the pictures pull must still show progress and
        // then clear it.
        backend.expiry.put(token, System.currentTimeMillis() / 1000 - 3600);
        pull(cb, 2);
        assertTrue(progressShowing());
        stepUntil(() -> !progressShowing());
        pull(cb, 0);
        pull(cb, 1);
        // The wait lasts until OkGo's dispatcher has no running calls and no progress shows, and
        // then the main looper is idled. This way every failure callback has run before the token
        // is restored, and none can land on a valid-token reload.
        stepUntil(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0 && !progressShowing());
        shadowOf(Looper.getMainLooper()).idle();
        backend.expiry.put(token, expiry);
        // The failed pulls must not have advanced the page, so this pull asks for page two and
        // brings the count to 11.
        pull(cb, 0);
        waitFor(() -> panoramas.getAdapter().getItemCount() == 11, 20000);
        // Page three is empty: the screen toasts that there is nothing more, and the count stays
        // at 11.
        pull(cb, 0);
        toast("没有更多素材");
        assertEquals(11, panoramas.getAdapter().getItemCount());
        pull(cb, 1);
        waitFor(() -> groups.getAdapter().getItemCount() == 11, 20000);
        // The two-material group was posted last yet sits at row 0, so the asserts expect
        // newest-first order.
        assertEquals("江边", text(row(cb, groups, 0), R.id.tv_name));
        assertEquals(View.GONE, page(cb, 0).findViewById(R.id.no_data).getVisibility());

        // A group ticked for deletion, then a preview and back: the list reloads unticked, and nothing is deleted.
        page(cb, 1);
        // Edit mode shows the tick boxes; the first group is ticked, then pause/resume reloads the
        // list.
        tap(cb.findViewById(R.id.tv_edit));
        tap(row(cb, groups, 0).findViewById(R.id.iv_select));
        controller.pause().resume();
        // After the reload, only the first page of ten is shown and no tick survives. The bulk
        // delete therefore toasts that nothing is selected, and the server keeps all eleven
        // groups.
        stepUntil(() -> groups.getAdapter().getItemCount() == 10 && !progressShowing());
        tap(cb.findViewById(R.id.tv_more_delete));
        assertTrue(ShadowToast.showedToast("请选择要删除的图片"));
    }

    @Test
    public void previewOfAMaterialSavesItAsTheCardBackground() throws Exception {
        String token = signIn("13900060003");
        // upload returns the dataId from the progress query, which is the material id the preview
        // carries.
        String id = upload(token, "panorama", png("bg.png", 300, 150));
        CardBackgroundSettingAcitivity cb = open(CardBackgroundSettingAcitivity.class, null);
        RecyclerView panoramas = list(cb, 0);
        waitFor(() -> panoramas.getAdapter().getItemCount() == 1, 20000);
        tap(row(cb, panoramas, 0).findViewById(R.id.relative_item));
        Intent preview = started(cb, CardPreviewActivity.class);
        // The preview url is the user's card_show_url plus the material id and type 2 for a
        // panorama; for id 42 it ends in "&model_id=42&model_type=2".
        assertEquals(User.getInstance().getCard_show_url() + "&model_id=" + id + "&model_type=2", preview.getStringExtra("url"));
        assertEquals(id, preview.getStringExtra("model_id"));
        assertEquals("2", preview.getStringExtra("model_type"));

        CardPreviewActivity p = open(CardPreviewActivity.class, preview);
        tap(p.findViewById(R.id.tv_save));
        waitFor(() -> shadowOf(p).peekNextStartedActivity() != null, 20000);
        started(p, AlreadySaveActivity.class);
        // Saving from the preview opens AlreadySaveActivity and sets the user's model_id on the
        // backend to this material.
        assertEquals(id, api(API.Register_and_Login.USER_INFO, "", null).getAsJsonObject("data").get("model_id").getAsString());
    }

    @Test
    public void uploadsPictureFromCameraAndPanoramaFromGallery() throws Exception {
        String token = signIn("13900060004");
        CardBackgroundSettingAcitivity cb = open(CardBackgroundSettingAcitivity.class, null);
        RecyclerView pictures = list(cb, 2);
        // list(cb, 2) has already switched the pager to the pictures tab, so this add acts on
        // pictures and offers the camera.
        tap(cb.findViewById(R.id.tv_add));
        takePhoto(cb, png("shot.png", 320, 240));
        assertTrue(progressShowing());
        // waitPolling idles the looper in 4 s steps, so the app's progress re-polls run until the
        // row appears.
        waitPolling(() -> pictures.getAdapter().getItemCount() == 1);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
        JsonObject record = imageServer(API.Paper.BG_IMAGE_matter + "?current=1&size=10", token, null)
                .getAsJsonObject("data").getAsJsonArray("records").get(0).getAsJsonObject();
        // The stored record's file is fetched and decoded; a width of 320 shows the picture is
        // kept at its original width.
        assertEquals(320, image(record.get("path").getAsString()).getWidth());

        RecyclerView panoramas = list(cb, 0);
        tap(cb.findViewById(R.id.tv_add));
        // On the panorama tab the add dialog hides the camera entry, so only the gallery is left,
        // here with a file name containing a plus sign.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_photo).getVisibility());
        pickGalleryRow(cb, png("pano+up.png", 800, 400).getPath());
        waitPolling(() -> panoramas.getAdapter().getItemCount() == 1);
        JsonObject material = api(API.Paper.BG_Sport_image, "", null).getAsJsonObject("data")
                .getAsJsonArray("material").get(0).getAsJsonObject();
        // The backend's first panorama material must carry an id and a sceneCoverPath.
        assertTrue(material.has("id") && material.has("sceneCoverPath"));
    }

    @Test
    public void deletesOneAndSeveralButNeverTheBackgroundInUse() throws Exception {
        String token = signIn("13900060005");
        File pic = png("del.png", 60, 40);
        // The first upload becomes the in-use background through setModel_id below; three more
        // pictures join it.
        String inUse = upload(token, "picture", pic);
        for (int i = 0; i < 3; i++) upload(token, "picture", pic);
        User.getInstance().setModel_id(inUse);
        CardBackgroundSettingAcitivity cb = open(CardBackgroundSettingAcitivity.class, null);
        RecyclerView pictures = list(cb, 2);
        waitFor(() -> pictures.getAdapter().getItemCount() == 4, 20000);
        // The in-use picture is at row 3, the last of four, because it was uploaded first;
        // deleting it only toasts a refusal.
        tap(row(cb, pictures, 3).findViewById(R.id.tv_delete));
        assertEquals("您当前使用的模板不能删除", ShadowToast.getTextOfLatestToast());
        // Row 0 is not in use, so it is deleted and the list shrinks to three.
        tap(row(cb, pictures, 0).findViewById(R.id.tv_delete));
        waitFor(() -> pictures.getAdapter().getItemCount() == 3, 20000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        tap(cb.findViewById(R.id.tv_edit));
        assertEquals(View.VISIBLE, row(cb, pictures, 0).findViewById(R.id.iv_select).getVisibility());
        // With three rows left, the in-use picture is row 2. Ticking it toasts the refusal, and it
        // stays unticked, so the bulk delete removes only rows 0 and 1.
        tap(row(cb, pictures, 0).findViewById(R.id.iv_select));
        tap(row(cb, pictures, 1).findViewById(R.id.iv_select));
        tap(row(cb, pictures, 2).findViewById(R.id.iv_select));
        assertEquals("您当前使用的模板不能删除", ShadowToast.getTextOfLatestToast());
        tap(cb.findViewById(R.id.tv_more_delete));
        waitFor(() -> pictures.getAdapter().getItemCount() == 1, 20000);
        // The image server confirms a single record is left and that it is the in-use one.
        JsonArray left = imageServer(API.Paper.BG_IMAGE_matter + "?current=1&size=10", token, null)
                .getAsJsonObject("data").getAsJsonArray("records");
        assertEquals(1, left.size());
        assertEquals(inUse, left.get(0).getAsJsonObject().get("id").getAsString());
        // Cancelling edit mode hides the bulk-delete button again.
        tap(cb.findViewById(R.id.tv_cancel));
        assertEquals(View.GONE, cb.findViewById(R.id.tv_more_delete).getVisibility());
    }

    @Test
    public void addDialogOpensDownloadsCustomShootShopAndNewGroup() throws Exception {
        signIn("13900060006");
        CardBackgroundSettingAcitivity cb = open(CardBackgroundSettingAcitivity.class, null);
        page(cb, 0);
        // The tabs' add dialog entries depend on data loaded at start, which fromAddDialog retries
        // around.
        Intent self = fromAddDialog(cb, R.id.tv_take_myselef);
        assertEquals(DownloadApkActivity.class.getName(), self.getComponent().getClassName());
        // The download screen receives the equipment list and the buy_url that the shop entry
        // opens below.
        ExplorerAndApk.DataBean pieces = (ExplorerAndApk.DataBean) self.getSerializableExtra("explorerAndApkData");
        assertFalse(pieces.getEquipment().isEmpty());
        // Each started screen is built from its intent to prove it opens without fault.
        Robolectric.buildActivity(DownloadApkActivity.class, self).setup();
        Intent search = fromAddDialog(cb, R.id.tv_take_search);
        assertEquals(CustomizeActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(2, search.getIntExtra("jumpflag", 0));
        Robolectric.buildActivity(CustomizeActivity.class, search).setup();
        Intent shop = fromAddDialog(cb, R.id.tv_take_shop);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(Uri.parse(pieces.getBuy_url()), shop.getData());

        page(cb, 1);
        tap(cb.findViewById(R.id.tv_add));
        // On the group tab, add skips the dialog and starts the group screen with flagjump 1.
        assertEquals(1, started(cb, StroboscopicGroupActivity.class).getIntExtra("flagjump", 0));
    }

    @Test
    public void uploadErrorsHideProgressAndAreNeverReportedAsUploaded() throws Exception {
        String token = signIn("13900060007");
        // A controller is kept for the pause/resume reload later in the test.
        ActivityController<CardBackgroundSettingAcitivity> controller = Robolectric.buildActivity(CardBackgroundSettingAcitivity.class).setup();
        CardBackgroundSettingAcitivity cb = controller.get();
        RecyclerView panoramas = list(cb, 0);
        // A file that is no picture: the image server refuses it.
        File note = new File(cb.getCacheDir(), "note.png");
        // The file has a .png name but text content, so the image server rejects it as a bad
        // format.
        Files.write(note.toPath(), "not a picture".getBytes("UTF-8"));
        tap(cb.findViewById(R.id.tv_add));
        pickFromGallery(cb, note);
        toast("图片格式错误");
        assertFalse(progressShowing());
        // A file name with Chinese characters is refused before sending.
        tap(cb.findViewById(R.id.tv_add));
        // The Chinese file name is refused with a toast before any request, so no progress
        // appears.
        pickFromGallery(cb, png("全景.png", 40, 20));
        assertEquals("图片命名含有中文,请修改文件名", ShadowToast.getTextOfLatestToast());
        assertFalse(progressShowing());
        // Neither became a material, and the next reload (back on the group tab) does not claim an upload.
        upload(token, "panorama", png("ok.png", 40, 20));
        page(cb, 1);
        controller.pause().resume();
        waitFor(() -> panoramas.getAdapter().getItemCount() == 1, 20000);
        assertNotEquals("上传成功", ShadowToast.getTextOfLatestToast());
        // A failed upload: the account signed in again elsewhere, so the image server answers 504.
        signIn("13900060007");
        page(cb, 0);
        tap(cb.findViewById(R.id.tv_add));
        pickFromGallery(cb, png("late.png", 40, 20));
        assertTrue(progressShowing());
        waitFor(() -> !progressShowing(), 20000);
        assertEquals(1, api(API.Paper.BG_Sport_image, "", null).getAsJsonObject("data").getAsJsonArray("material").size());
    }

    /** The OCR text the scanner hands over: a header, then "ResultBody:" and the recognized items. */
    private static String scan(String name, String job, String phone) {
        // Builds one card of seven desc/content items and serialises it after the header. The
        // result reads
        // "StatusCode:200\nResultBody:{"cardsinfo":[{"items":[{"desc":…,"content":…},…]}]}".
        String[][] items = {{"姓名", name}, {"职务/部门", job}, {"手机", phone}, {"公司", "声光科技"},
                {"电子邮箱", "card@example.com"}, {"地址", "滨江路1号"}, {"网址", "www.example.com"}};
        JsonArray list = new JsonArray();
        for (String[] item : items) {
            JsonObject o = new JsonObject();
            o.addProperty("desc", item[0]);
            o.addProperty("content", item[1]);
            list.add(o);
        }
        JsonObject card = new JsonObject();
        card.add("items", list);
        JsonArray cards = new JsonArray();
        cards.add(card);
        JsonObject body = new JsonObject();
        body.add("cardsinfo", cards);
        return "StatusCode:200\nResultBody:" + body;
    }

    private static BufferedImage image(String url) throws Exception {
        // ImageIO.read returns null when no reader can decode the stream, so callers that
        // dereference the image fail on a non-picture.
        try (InputStream in = new URL(url).openStream()) {
            return ImageIO.read(in);
        }
    }

    /** Shows the tab and returns its page, laid out. */
    private static View page(Activity cb, int tab) {
        ViewPager pager = cb.findViewById(R.id.viewpager);
        // Switching without smooth scrolling and laying out at once gives pages their final left
        // offsets.
        pager.setCurrentItem(tab, false);
        layout(cb);
        // A ViewPager's child order need not follow tab order, so the page is found by its left
        // edge. Tab 2 of a 1080-wide pager is the child at 2160, and a tab whose page is not
        // attached throws.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == tab * pager.getWidth()) return pager.getChildAt(i);
        }
        throw new AssertionError("no page " + tab);
    }

    private static RecyclerView list(Activity cb, int tab) {
        return page(cb, tab).findViewById(R.id.recylerview);
    }

    /** Pulls the tab's list up past its end. */
    private static void pull(Activity cb, int tab) {
        View refresh = page(cb, tab).findViewById(R.id.refresh_layout);
        // Press at y 1200, drag to 600 within 50 ms and release at 60 ms. This 600 px upward drag
        // is what the refresh layout takes as a pull past the list's end to load more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 500, 1200, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 500, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 500, 600, 0));
    }

    /** Opens the add dialog and taps an entry until it starts something (its data loads at start). */
    private Intent fromAddDialog(Activity cb, int entry) throws Exception {
        Intent[] out = new Intent[1];
        // Each pass reopens the dialog and taps the entry again; getNextStartedActivity consumes
        // the recorded start, so a returned intent is not seen twice.
        waitFor(() -> {
            tap(cb.findViewById(R.id.tv_add));
            tap(ShadowDialog.getLatestDialog().findViewById(entry));
            out[0] = shadowOf(cb).getNextStartedActivity();
            return out[0] != null;
        }, 20000);
        return out[0];
    }
}
