/*
 * Tests the panorama group editor and the screens it uses under Robolectric: the title list, the
 * location picker, the photo dialog, the material library, and the "my works" list. Each test then
 * checks both what the screens show and what the backend returns through api. Helper methods drive
 * one sub-screen each. They tap an entry, take the Intent the editor started for result, open the
 * sub-screen with it, act on it, and return that screen's result code and Intent with
 * receiveResult. group opens the editor with flagjump 1 for a new group, or with flagjump 2 and an
 * id for a stored one. upload and api put data on the server before a screen opens, or read it
 * back after a commit.
 */
package com.talvavik.stroboscopiccard.works;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CustomizeActivity;
import com.talvavik.stroboscopiccard.app.homepager.DownloadApkActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.ExplorerAndApk;
import com.talvavik.stroboscopiccard.app.homepager.been.SportImage;
import com.talvavik.stroboscopiccard.app.mine.CustomLocationActivity;
import com.talvavik.stroboscopiccard.app.mine.CustomtomGroupNameActivity;
import com.talvavik.stroboscopiccard.app.mine.MaterialActivity;
import com.talvavik.stroboscopiccard.app.mine.MineTemplateActivity;
import com.talvavik.stroboscopiccard.app.mine.StroboscopicGroupActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.material.MaterialBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: panorama works: create and edit a group, the material library, my works. Phones 1390010xxxx. */
public class PanoramaWorksTest extends MaterialBase {

    @Test
    public void createsGroupUploadingNewPicturesInScreenOrder() throws Exception {
        // The returned token is what upload needs to put materials into this user's library.
        String token = signIn("13900100001");
        // Uploaded before the editor opens so the library offers exactly one material. The wait
        // further down relies on that count.
        String lib = upload(token, "panorama", png("lib.png", 400, 200));
        StroboscopicGroupActivity g = group(1, null);
        RecyclerView items = g.findViewById(R.id.recyler);
        type(g, R.id.picture_et_theme, "西湖");
        type(g, R.id.picture_et_info, "湖边一圈");
        locate(g);
        // The shown location joins the province, a space, then city and district, as locate sends
        // them.
        assertEquals("浙江省 杭州市西湖区", text(g, R.id.tv_location));
        addItem(g, false);
        addItem(g, true);
        // The first addItem chose the first title. The second chose the custom row, which is
        // renamed here to 湖心亭.
        assertEquals("客厅", text(row(g, items, 0), R.id.et_picture_name));
        ((EditText) row(g, items, 1).findViewById(R.id.et_picture_name)).setText("湖心亭");
        // Row 0 gets a new picture from the gallery, and row 1 gets the existing library material.
        row(g, items, 0).findViewById(R.id.relayout_add_picture).performClick();
        pickFromGallery(g, png("lake.png", 640, 320));
        row(g, items, 1).findViewById(R.id.relayout_add_picture).performClick();
        Activity library = library(g);
        RecyclerView materials = library.findViewById(R.id.recyclerview);
        waitFor(() -> materials.getAdapter().getItemCount() == 1, 20000);
        choose(g, library, 0);

        tap(g.findViewById(R.id.iv_rank));
        assertEquals("可以进行拖拽排序了", ShadowToast.getTextOfLatestToast());
        // Dragging only takes effect after iv_rank switched it on. Moving row 1 over row 0 swaps
        // them, so 湖心亭 moves to the top.
        drag(g, items, 1, 0);
        assertEquals("湖心亭", text(row(g, items, 0), R.id.et_picture_name));
        tap(g.findViewById(R.id.tv_commit));
        waitPolling(g::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        // The new group is expected to be the first panorama in the user's production list.
        JsonObject listed = api(API.Mine.IMAGE_production_LIST, "", null).getAsJsonObject("data").getAsJsonArray("panorama").get(0).getAsJsonObject();
        assertEquals("西湖", listed.get("title").getAsString());
        JsonArray library2 = api(API.Paper.BG_Sport_image, "", null).getAsJsonObject("data").getAsJsonArray("material");
        // The picture from the gallery was uploaded into the library on commit, so the library now
        // holds it and lib. Index 0 is the new upload and index 1 is lib.
        assertEquals(2, library2.size());
        JsonObject uploaded = library2.get(0).getAsJsonObject();
        JsonObject detail = api(API.Mine.IMAGE_production_DETAIL, "&id=" + listed.get("id").getAsString(), null).getAsJsonObject("data");
        assertEquals("湖边一圈", detail.get("desc").getAsString());
        assertEquals("西湖区", detail.get("district").getAsString());
        assertEquals(30.25, detail.get("lat").getAsDouble(), 0);
        JsonArray parts = detail.getAsJsonArray("material");
        // The saved part order follows the dragged screen order: part 0 is the library material
        // lib titled 湖心亭, and part 1 is the new upload titled 客厅.
        assertEquals(lib, parts.get(0).getAsJsonObject().get("id").getAsString());
        assertEquals("湖心亭", parts.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals(uploaded.get("id"), parts.get(1).getAsJsonObject().get("id"));
        assertEquals("客厅", parts.get(1).getAsJsonObject().get("title").getAsString());
        assertEquals(uploaded.get("sceneCoverPath"), parts.get(1).getAsJsonObject().get("thumb"));
        // The group's thumb is the cover of library entry 1, which is lib, the first part after
        // the drag.
        assertEquals(library2.get(1).getAsJsonObject().get("sceneCoverPath"), listed.get("thumb"));
    }

    @Test
    public void photoDialogOpensDownloadsCustomShootAndShop() throws Exception {
        signIn("13900100002");
        StroboscopicGroupActivity g = group(1, null);
        addItem(g, false);
        // Each photo-dialog entry is checked through the Intent it starts. The "self" entry opens
        // the download screen with serialized data whose equipment list is not empty.
        Intent self = fromPhotoDialog(g, R.id.tv_take_myselef);
        assertEquals(DownloadApkActivity.class.getName(), self.getComponent().getClassName());
        ExplorerAndApk.DataBean pieces = (ExplorerAndApk.DataBean) self.getSerializableExtra("explorerAndApkData");
        assertFalse(pieces.getEquipment().isEmpty());
        Intent search = fromPhotoDialog(g, R.id.tv_take_search);
        assertEquals(CustomizeActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("jumpflag", 0));
        Intent shop = fromPhotoDialog(g, R.id.tv_take_shop);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The shop entry opens the buy_url from that same data, so both entries must come from one
        // loaded data object.
        assertEquals(Uri.parse(pieces.getBuy_url()), shop.getData());
    }

    @Test
    public void libraryRefusesAMaterialAlreadyInTheGroup() throws Exception {
        String token = signIn("13900100003");
        upload(token, "panorama", png("a.png", 40, 20));
        // The library lists newest first, so index 0 is second and index 1 is the first upload.
        String second = upload(token, "panorama", png("b.png", 40, 20));
        StroboscopicGroupActivity g = group(1, null);
        RecyclerView items = g.findViewById(R.id.recyler);
        addItem(g, false);
        addItem(g, false);
        row(g, items, 0).findViewById(R.id.relayout_add_picture).performClick();
        Activity library = library(g);
        RecyclerView materials = library.findViewById(R.id.recyclerview);
        waitFor(() -> materials.getAdapter().getItemCount() == 2, 20000);
        // Row 0 takes index 1, the first upload.
        choose(g, library, 1);
        row(g, items, 1).findViewById(R.id.relayout_add_picture).performClick();
        Activity again = library(g);
        RecyclerView offered = again.findViewById(R.id.recyclerview);
        waitFor(() -> offered.getAdapter().getItemCount() == 2, 20000);
        tap(row(again, offered, 1).findViewById(R.id.relative_item));
        // Row 1 tries the same material again. The library refuses it with a toast and stays open.
        assertEquals("此组合包含当前素材了,请选择其他素材", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        tap(row(again, offered, 0).findViewById(R.id.relative_item));
        assertTrue(again.isFinishing());
        // Index 0 is accepted: the library finishes with RESULT_OK and returns the chosen
        // material, which must be second.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        SportImage.DataBean.MaterialBean chosen = (SportImage.DataBean.MaterialBean) shadowOf(again).getResultIntent().getSerializableExtra("material");
        assertEquals(second, chosen.getId());
    }

    @Test
    public void myWorksListSearchAndOpenForEditing() throws Exception {
        String token = signIn("13900100004");
        String pano = upload(token, "panorama", png("w.png", 40, 20));
        // Two works with the same panorama are created directly through the API, so the list
        // should show two rows.
        api(API.Mine.UP_GORUP_INFO, "", work("西湖夜景", pano));
        String id = api(API.Mine.UP_GORUP_INFO, "", work("江边日出", pano)).getAsJsonObject("data").get("id").getAsString();
        MineTemplateActivity t = open(MineTemplateActivity.class, null);
        RecyclerView works = t.findViewById(R.id.recylerview);
        waitFor(() -> works.getAdapter().getItemCount() == 2, 20000);
        // Typing filters the list by the server's answer: "江边" leaves one row, and "湖海" further
        // down matches none and shows the empty view.
        type(t, R.id.et, "江边");
        waitFor(() -> works.getAdapter().getItemCount() == 1, 20000);
        assertEquals("江边日出", text(row(t, works, 0), R.id.tv_name));
        tap(row(t, works, 0).findViewById(R.id.relative_item));
        Intent edit = started(t, StroboscopicGroupActivity.class);
        // Tapping a work opens the editor in mode 2 for that id, the same extras group(2, id)
        // builds.
        assertEquals(2, edit.getIntExtra("flagjump", 0));
        assertEquals(1, edit.getIntExtra("ishome", 0));
        assertEquals(id, edit.getStringExtra("id"));
        type(t, R.id.et, "湖海");
        waitFor(() -> works.getAdapter().getItemCount() == 0, 20000);
        assertEquals(View.VISIBLE, t.findViewById(R.id.no_data).getVisibility());
        // The answer for 江边 comes in after 西湖 is typed (西湖's is held back): it is dropped.
        type(t, R.id.et, "江边");
        while (OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        // While this lock is held the 西湖 request stays unanswered. Idling the main looper runs the
        // pending 江边 callback, and the count staying at 0 shows that the older answer is ignored.
        synchronized (backend) {
            type(t, R.id.et, "西湖");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, works.getAdapter().getItemCount());
        }
        // After the lock is released the 西湖 answer arrives and fills the one matching row.
        waitFor(() -> works.getAdapter().getItemCount() == 1, 20000);
        assertEquals("西湖夜景", text(row(t, works, 0), R.id.tv_name));
    }

    @Test
    public void editsGroupUploadingChangesAndKeepingEditorSettings() throws Exception {
        String token = signIn("13900100005");
        String first = upload(token, "panorama", png("e1.png", 40, 20));
        String second = upload(token, "panorama", png("e2.png", 40, 20));
        // The stored work also carries hotspot, autorotate, angle-of-view, sound and voice
        // settings. The editor does not touch them, and the checks at the end expect them
        // unchanged after the edit.
        JsonObject body = JsonParser.parseString(work("西湖", first, second)).getAsJsonObject();
        body.add("hotspot", JsonParser.parseString("{\"scene\":\"s1\",\"ath\":10}"));
        body.addProperty("autorotate", "true");
        body.add("angle_of_view", JsonParser.parseString("{\"fov\":90}"));
        body.add("sound", JsonParser.parseString("{\"url\":\"bg.mp3\"}"));
        body.add("voice", JsonParser.parseString("{\"url\":\"guide.mp3\"}"));
        String id = api(API.Mine.UP_GORUP_INFO, "", body.toString()).getAsJsonObject("data").get("id").getAsString();
        StroboscopicGroupActivity g = group(2, id);
        RecyclerView items = g.findViewById(R.id.recyler);
        // In edit mode the rows come from the stored work, so the test waits for both of them to
        // load before changing anything.
        waitFor(() -> items.getAdapter().getItemCount() == 2, 20000);
        assertEquals("西湖", text(g, R.id.picture_et_theme));
        assertEquals("浙江省 杭州市西湖区", text(g, R.id.tv_location));
        assertEquals("第2张", text(row(g, items, 1), R.id.et_picture_name));
        type(g, R.id.picture_et_info, "夜里的西湖");
        row(g, items, 0).findViewById(R.id.relayout_add_picture).performClick();
        // Replaces part 0's picture with a new gallery file, while part 1 keeps its material and
        // only gets a new title.
        pickFromGallery(g, png("night.png", 300, 150));
        ((EditText) row(g, items, 1).findViewById(R.id.et_picture_name)).setText("断桥");
        tap(g.findViewById(R.id.tv_commit));
        waitPolling(g::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());

        JsonObject detail = api(API.Mine.IMAGE_production_DETAIL, "&id=" + id, null).getAsJsonObject("data");
        assertEquals("夜里的西湖", detail.get("desc").getAsString());
        JsonArray parts = detail.getAsJsonArray("material");
        assertEquals(2, parts.size());
        String replaced = parts.get(0).getAsJsonObject().get("id").getAsString();
        // The replacement gets a new material id, and that id is also the newest library entry.
        // The untouched part 1 keeps the id second.
        assertNotEquals(first, replaced);
        assertEquals(replaced, api(API.Paper.BG_Sport_image, "", null).getAsJsonObject("data")
                .getAsJsonArray("material").get(0).getAsJsonObject().get("id").getAsString());
        assertEquals(second, parts.get(1).getAsJsonObject().get("id").getAsString());
        assertEquals("断桥", parts.get(1).getAsJsonObject().get("title").getAsString());
        assertEquals("s1", detail.getAsJsonObject("hotspot").get("scene").getAsString());
        assertEquals(10, detail.getAsJsonObject("hotspot").get("ath").getAsDouble(), 0);
        assertEquals("true", detail.get("autorotate").getAsString());
        assertEquals(90, detail.getAsJsonObject("angle_of_view").get("fov").getAsDouble(), 0);
        assertEquals("bg.mp3", detail.getAsJsonObject("sound").get("url").getAsString());
        assertEquals("guide.mp3", detail.getAsJsonObject("voice").get("url").getAsString());
    }

    @Test
    public void commitChecksKeepTheScreenWithTheirToasts() throws Exception {
        signIn("13900100006");
        StroboscopicGroupActivity g = group(1, null);
        RecyclerView items = g.findViewById(R.id.recyler);
        // Each refusal is checked before the missing piece is filled in. Each step therefore
        // reaches the next check, in the order: title, intro, location, item list, picture, and a
        // file name without Chinese characters.
        commitRefused(g, "请输入标题");
        type(g, R.id.picture_et_theme, "雷峰塔");
        commitRefused(g, "请输入简介");
        type(g, R.id.picture_et_info, "塔下");
        commitRefused(g, "请选择位置");
        locate(g);
        commitRefused(g, "请上传您的作品文件");
        addItem(g, false);
        commitRefused(g, "请选择图片上传");
        row(g, items, 0).findViewById(R.id.relayout_add_picture).performClick();
        pickFromGallery(g, png("雷峰塔.png", 40, 20));
        commitRefused(g, "图片命名含有中文,请修改文件名");
        // After all the refusals no progress dialog is left showing, and the server lists no
        // panorama for this user.
        assertFalse(progressShowing());
        assertEquals(0, api(API.Mine.IMAGE_production_LIST, "", null).getAsJsonObject("data").getAsJsonArray("panorama").size());
    }

    @Test
    public void galleryPathWithPercentUploadsAndATitleTypedDuringADeleteIsSafe() throws Exception {
        signIn("13900100007");
        StroboscopicGroupActivity g = group(1, null);
        RecyclerView items = g.findViewById(R.id.recyler);
        type(g, R.id.picture_et_theme, "孤山");
        type(g, R.id.picture_et_info, "山上");
        locate(g);
        addItem(g, false);
        addItem(g, false);
        // A keystroke in row 0's title lands before the list is laid out again after row 1 is deleted.
        EditText title = row(g, items, 0).findViewById(R.id.et_picture_name);
        // The title EditText was fetched before the delete. The setText must not throw, and the
        // list must end with one row.
        row(g, items, 1).findViewById(R.id.iv_delete).performClick();
        title.setText("客厅一");
        assertEquals(1, items.getAdapter().getItemCount());
        // The gallery answers a content Uri; its MediaStore row holds the plain path, with a % in it.
        row(g, items, 0).findViewById(R.id.relayout_add_picture).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_from_gallery));
        Uri picked = Uri.parse("content://gallery/images/7");
        RoboCursor media = new RoboCursor();
        media.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        // The cursor answers the DATA column with the file path of 50%.png, so the editor reads
        // the path from the content resolver rather than from the Uri.
        media.setResults(new Object[][]{{png("50%.png", 40, 20).getPath()}});
        shadowOf(g.getContentResolver()).setCursor(picked, media);
        // The gallery answer is matched to the pending request by the Intent the editor started.
        shadowOf(g).receiveResult(shadowOf(g).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        tap(g.findViewById(R.id.tv_commit));
        waitPolling(g::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * ishome is always 1 here, and id stays null for a new group.
     */
    private StroboscopicGroupActivity group(int flagjump, String id) {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), StroboscopicGroupActivity.class)
                .putExtra("flagjump", flagjump).putExtra("ishome", 1).putExtra("id", id);
        return open(StroboscopicGroupActivity.class, start);
    }

    private void commitRefused(StroboscopicGroupActivity g, String toast) {
        tap(g.findViewById(R.id.tv_commit));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A refused commit must leave the screen open. The toast is compared exactly.
        assertFalse(g.isFinishing());
    }

    /** Picks a place, as the location screen answers. */
    private void locate(StroboscopicGroupActivity g) {
        // The coordinates and names sent back here are the values the first test later reads from
        // the group detail, for example lat 30.25 and district 西湖区.
        tap(g.findViewById(R.id.relative_location));
        ShadowActivity.IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
        assertEquals(CustomLocationActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadowOf(g).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("latitude", 30.25)
                .putExtra("longitude", 120.15).putExtra("province", "浙江省").putExtra("city", "杭州市").putExtra("district", "西湖区"));
    }

    /** Adds an item through the title list: its first title, or the last row 自定义. */
    private void addItem(StroboscopicGroupActivity g, boolean custom) throws Exception {
        tap(g.findViewById(R.id.picture_linear_add));
        ShadowActivity.IntentForResult name = shadowOf(g).getNextStartedActivityForResult();
        CustomtomGroupNameActivity titles = open(CustomtomGroupNameActivity.class, name.intent);
        RecyclerView list = titles.findViewById(R.id.recyler);
        // Waiting for more than one row makes the first row and the last row different, so the
        // custom pick really reaches the 自定义 row.
        waitFor(() -> list.getAdapter().getItemCount() > 1, 20000);
        View row = row(titles, list, custom ? list.getAdapter().getItemCount() - 1 : 0);
        assertEquals(custom ? "自定义" : "客厅", text(row, R.id.tv_title));
        row.findViewById(R.id.tv_title).performClick();
        // The title screen's own result code and Intent are passed on, so the editor gets exactly
        // what that row tap set.
        shadowOf(g).receiveResult(name.intent, shadowOf(titles).getResultCode(), shadowOf(titles).getResultIntent());
    }

    /** Taps the photo dialog's material library entry and opens the library it starts (request 300). */
    private Activity library(StroboscopicGroupActivity g) {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_material_library));
        // Uses peek, not get, so the request stays queued. choose then takes it and answers it.
        ShadowActivity.IntentForResult pick = shadowOf(g).peekNextStartedActivityForResult();
        assertEquals(300, pick.requestCode);
        return open(MaterialActivity.class, pick.intent);
    }

    /** Taps a library row and hands its answer back to the group screen. */
    private void choose(StroboscopicGroupActivity g, Activity library, int position) {
        RecyclerView materials = library.findViewById(R.id.recyclerview);
        // Tapping the row makes the library set its result. The request queued by library is then
        // consumed and answered with that result.
        tap(row(library, materials, position).findViewById(R.id.relative_item));
        ShadowActivity.IntentForResult pick = shadowOf(g).getNextStartedActivityForResult();
        shadowOf(g).receiveResult(pick.intent, shadowOf(library).getResultCode(), shadowOf(library).getResultIntent());
    }

    /** Presses a row at its edge (outside its fields) and drags it over another, as a finger would once dragging is on. */
    private static void drag(Activity a, RecyclerView list, int from, int to) {
        View moving = row(a, list, from);
        // x = 2 keeps the press at the row's left edge, outside its fields.
        float x = 2;
        float y = moving.getTop() + moving.getHeight() / 2f;
        // The 1.6 factor overshoots the target row. For example, with 100 px rows, going from top
        // 100 to top 0 gives dy = -160: ten moves of 16 px each, 16 ms apart, then a lift at t +
        // 200.
        float dy = (row(a, list, to).getTop() - moving.getTop()) * 1.6f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
            row(a, list, 0);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Opens the photo dialog on the first item and taps an entry until it starts something (its data loads at start). */
    private Intent fromPhotoDialog(StroboscopicGroupActivity g, int entry) throws Exception {
        RecyclerView items = g.findViewById(R.id.recyler);
        Intent[] out = new Intent[1];
        // Drains activities started earlier, so out[0] can only be something this tap started.
        while (shadowOf(g).getNextStartedActivity() != null) {
            // drops what the screen started before
        }
        // The whole open-and-tap sequence is retried until the tap starts an activity, for up to
        // 20000 ms. The array lets the lambda hand the started Intent back.
        waitFor(() -> {
            row(g, items, 0).findViewById(R.id.relayout_add_picture).performClick();
            tap(ShadowDialog.getLatestDialog().findViewById(entry));
            out[0] = shadowOf(g).getNextStartedActivity();
            return out[0] != null;
        }, 20000);
        return out[0];
    }
}
