/*
 * Covers the user's own profile screen. Each row's editor is opened from the intent the profile
 * screen started for a result. Its result is fed back to the profile screen, and a save through
 * `tv_next` is read back from the backend. `editor` checks the row's current text arrives as the
 * "key" extra, and `back` forwards the finished editor's result code and intent. `stored` re-reads
 * the profile with Gson, so each test proves what the backend kept rather than what the screen
 * shows. The `Places` shadow gives the location test a geocoder with a fixed address.
 */
package com.talvavik.stroboscopiccard.mine;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.BusinessActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateCompanyActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateCompanyAddressActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateEmailActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateNameActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateNetActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdatePhoneActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdatePositionActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateSectionActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.UserInfo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.CustomLocationActivity;
import com.talvavik.stroboscopiccard.app.mine.UserInfoActivity;
import com.talvavik.stroboscopiccard.global.API;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 2 and 3: the own profile through its editors, photos and the location picker; the editors' checks. */
public class UserInfoTest extends MineBase {

    @Test
    public void editorsAndPhotosAreSavedAndReadBack() throws Exception {
        signIn("13900040101");
        UserInfoActivity info = open();
        // A new account has no position, so the location text starts empty.
        assertEquals("", text(info, R.id.tv_logcation));
        // `values`, `editors`, `rows` and `shown` are parallel arrays: row i opens `editors[i]`,
        // and after confirming `values[i]` must appear in `shown[i]`.
        String[] values = {"林二", "13900040102", "lin2@example.com", "闪卡科技", "深圳南山", "www.example.com", "销售部", "总监"};
        Class<?>[] editors = {UpdateNameActivity.class, UpdatePhoneActivity.class, UpdateEmailActivity.class, UpdateCompanyActivity.class,
                UpdateCompanyAddressActivity.class, UpdateNetActivity.class, UpdateSectionActivity.class, UpdatePositionActivity.class};
        int[] rows = {R.id.relative_name, R.id.relative_phone, R.id.relative_email, R.id.relative_company,
                R.id.relative_company_address, R.id.relative_company_net, R.id.relative_company_section, R.id.relative_company_position};
        int[] shown = {R.id.tv_name, R.id.tv_phone, R.id.tv_email, R.id.tv_company, R.id.tv_address, R.id.tv_net, R.id.tv_section, R.id.tv_position};
        for (int i = 0; i < rows.length; i++) {
            Activity editor = editor(info, rows[i], editors[i]);
            // The value is typed with a leading and a trailing space. The assertion below expects
            // it without them, so each editor must trim before returning it.
            type(editor, R.id.et, " " + values[i] + " ");
            editor.findViewById(R.id.tv_affirm).performClick();
            // `back` first asserts the editor finished on confirm, then delivers its result.
            back(info, editor);
            assertEquals(values[i], text(info, shown[i]));
        }
        // In the industry list, the child at index 1 is the one whose name shows as the profile's
        // industry and whose code the backend later stores as "2".
        Activity business = editor(info, R.id.relative_business, BusinessActivity.class);
        ((RecyclerView) business.findViewById(R.id.recyler)).getChildAt(1).performClick();
        back(info, business);
        assertEquals("金融", text(info, R.id.tv_business));
        // Avatar and logo from the gallery, the WeChat image from the camera.
        info.findViewById(R.id.hd_relayout).performClick();
        // Blue from the gallery for the avatar, red from the camera for the WeChat image, blue
        // again for the logo. The pixel checks at the end tell the sources apart.
        pickFromGallery(info);
        info.findViewById(R.id.wx_relayout).performClick();
        takePhoto(info);
        info.findViewById(R.id.logo_relayout).performClick();
        pickFromGallery(info);

        info.findViewById(R.id.tv_next).performClick();
        // The save uploads three images, hence the long wait until the screen finishes.
        waitFor(info::isFinishing, 20000);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The local user must carry the edited name, phone and job after the save, not only the
        // backend.
        assertEquals("林二 13900040102 总监", User.getInstance().getFull_name() + " " + User.getInstance().getPhone() + " " + User.getInstance().getJob());
        UserInfo.DataBean stored = stored();
        assertEquals("2 深圳南山 www.example.com 销售部", stored.getCompany_industry() + " " + stored.getCompany_address() + " "
                + stored.getCompany_website() + " " + stored.getDepartment());
        // Reads the first pixel of each stored image URL, so a swapped field or the wrong picture
        // source shows up as the wrong colour.
        assertEquals(Color.BLUE, pixel(stored.getHead_portrait()));
        assertEquals(Color.RED, pixel(stored.getWeixin()));
        assertEquals(Color.BLUE, pixel(stored.getCompany_logo()));
    }

    @Test
    @Config(shadows = Places.class)
    public void locationPickerTakesCurrentPositionAndReturnsNames() throws Exception {
        signIn("13900040201");
        profile("{\"full_name\":\"林三\",\"email\":\"lin3@example.com\",\"company\":\"闪卡科技\",\"job\":\"经理\"}");
        // Without fine-location permission the picker could not read the simulated fix below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(113.93);
        // The fix gets the current time so it is not treated as stale.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        // No position yet: the picker starts at the device's position; the user changes it and confirms.
        UserInfoActivity info = open();
        Activity picker = editor(info, R.id.relative_location, CustomLocationActivity.class);
        // With no stored position, the picker fills latitude and longitude from the device's fix.
        assertEquals("22.54 113.93", text(picker, R.id.et_latitude) + " " + text(picker, R.id.et_longitude));
        type(picker, R.id.et_latitude, "22.55");
        picker.findViewById(R.id.tv_commit).performClick();
        waitFor(picker::isFinishing, 20000);
        // The picker returns the edited latitude as a double extra.
        assertEquals(22.55, shadowOf(picker).getResultIntent().getDoubleExtra("latitude", 0), 1e-9);
        back(info, picker);
        // The shown place is built from the `Places` address: admin area, a space, then locality
        // and sub-locality joined.
        assertEquals("广东省 深圳市南山区", text(info, R.id.tv_logcation));
        info.findViewById(R.id.tv_next).performClick();
        waitFor(info::isFinishing, 20000);

        // The stored position is handed to the picker next time, to confirm or change.
        picker = editor(open(), R.id.relative_location, CustomLocationActivity.class);
        assertEquals("22.55 113.93", text(picker, R.id.et_latitude) + " " + text(picker, R.id.et_longitude));
        UserInfo.DataBean stored = stored();
        // Province, city and district are stored as separate fields from the same geocoded
        // address.
        assertEquals("广东省深圳市南山区", stored.getProvince() + stored.getCity() + stored.getDistrict());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void editorsRefuseEmptyBadPhoneAndBadEmail() throws Exception {
        // Each case is an editor class, the text handed in as "key", and the toast it must refuse
        // with. The phone cases have ten digits, or ten digits and a letter. The position case has
        // nine characters against the limit of 8, and the email has no dot after the @.
        Object[][] cases = {
                {UpdateNameActivity.class, "  ", "请输入姓名"}, {UpdateCompanyActivity.class, "", "请输入公司名称"},
                {UpdatePositionActivity.class, "", "请填写职位"}, {UpdatePositionActivity.class, "一二三四五六七八九", "职位最多为8个字符"},
                {UpdatePhoneActivity.class, "1390004010", "请输入正确的手机号"}, {UpdatePhoneActivity.class, "1390004010a", "请输入正确的手机号"},
                {UpdateEmailActivity.class, "lin@example", "请输入正确的邮箱"}};
        for (Object[] c : cases) {
            // Counting toasts before the tap proves exactly one new toast per refusal, not a stale
            // one from an earlier case.
            int toasts = ShadowToast.shownToastCount();
            // The editor is built straight from an intent carrying "key", without a profile row,
            // so its field starts with the case's text.
            Activity editor = open((Class<? extends Activity>) c[0],
                    new Intent(RuntimeEnvironment.getApplication(), (Class<?>) c[0]).putExtra("key", (String) c[1]));
            editor.findViewById(R.id.tv_affirm).performClick();
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            // The failure message names the editor and input, so a failing case can be told apart
            // in the loop.
            assertEquals(c[0] + " " + c[1], c[2], ShadowToast.getTextOfLatestToast());
            assertFalse(editor.isFinishing());
        }
        // The profile screen checks the same before saving: a new account has no name yet.
        signIn("13900040301");
        UserInfoActivity info = open();
        info.findViewById(R.id.tv_next).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());
    }

    @Test
    public void saveKeepsTheStoredIndustryWhenTheListHasNotArrived() throws Exception {
        signIn("13900040601");
        // The stored industry code "2" must survive a save made before the industry list is known.
        profile("{\"full_name\":\"林五\",\"email\":\"lin5@example.com\",\"company\":\"闪卡科技\",\"job\":\"经理\",\"company_industry\":\"2\"}");
        UserInfoActivity info;
        // The industry list never answers before the save (its request is dropped while the backend is held).
        synchronized (backend) {
            info = open(UserInfoActivity.class, null);
            for (okhttp3.Call call : OkGo.getInstance().getOkHttpClient().dispatcher().runningCalls()) {
                if (call.request().url().encodedPath().endsWith("industry-list")) call.cancel();
            }
        }
        // Waits for the profile to load, so the save below sends loaded data and not an empty
        // form.
        waitFor(() -> "林五".equals(text(info, R.id.tv_name)), 20000);
        info.findViewById(R.id.tv_next).performClick();
        waitFor(info::isFinishing, 20000);
        assertEquals("2", stored().getCompany_industry());
    }

    @Test
    public void galleryUriWithoutPathAndScanWithoutResultLeaveTheForm() throws Exception {
        signIn("13900040701");
        profile("{\"full_name\":\"林六\"}");
        UserInfoActivity info = open();
        // The gallery answers a content Uri that its provider gives no MediaStore row for.
        info.findViewById(R.id.hd_relayout).performClick();
        // `tap` on the dialog's gallery entry; the intent it starts for a result is captured next
        // so the test can answer it itself.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_pick_from_gallery));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        // This content Uri has no MediaStore row; the screen must handle it without crashing or
        // changing the form.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/7")));
        // The scanner hands back a picture and text without a recognition result.
        info.findViewById(R.id.iv_again_scan).performClick();
        Intent scan = shadowOf(info).getNextStartedActivityForResult().intent;
        // The scanner result carries the text "StatusCode:400" and the PNG bytes as "bitmap", with
        // no recognition result. The form must keep its loaded name and stay open.
        shadowOf(info).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("scanmessage", "StatusCode:400")
                .putExtra("bitmap", Files.readAllBytes(png(cached("card.png"), Color.WHITE).toPath())));
        assertEquals("林六", text(info, R.id.tv_name));
        assertFalse(info.isFinishing());
    }

    /** A device's geocoder service: one address for any position. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Reporting a geocoder as present makes the app take the geocoding path at all.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Address address = new Address(Locale.CHINA);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            address.setSubLocality("南山区");
            return Collections.singletonList(address);
        }
    }

    /**
     * Unlike the inherited two-argument `open`, this one also waits until the phone field shows
     * the signed-in user's phone, i.e. until the profile has loaded from the backend.
     */
    private static UserInfoActivity open() throws Exception {
        UserInfoActivity info = open(UserInfoActivity.class, null);
        waitFor(() -> User.getInstance().getPhone().equals(text(info, R.id.tv_phone)), 20000);
        return info;
    }

    /** Taps a row and builds the screen it starts for a result; an editor gets the row's text as "key". */
    @SuppressWarnings("unchecked")
    private static Activity editor(Activity from, int row, Class<?> screen) {
        // Clicking the row must start an activity for a result; its intent is reused to build the
        // editor, so the editor sees exactly the extras the screen sent.
        from.findViewById(row).performClick();
        Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        Activity editor = open((Class<? extends Activity>) screen, request);
        // Only editors with a text field are checked for the prefilled "key"; the business list
        // and location picker have none.
        if (editor.findViewById(R.id.et) != null) {
            assertEquals(request.getStringExtra("key"), text(editor, R.id.et));
        }
        return editor;
    }

    /** A screen that finished with a result: the result goes back to the screen that started it. */
    private static void back(Activity to, Activity screen) {
        assertTrue(screen.isFinishing());
        // The result goes back under the editor's own start intent, the way the system would
        // deliver it to the profile screen.
        shadowOf(to).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static UserInfo.DataBean stored() throws Exception {
        // Posts to the user-info endpoint with no body and keeps only the `data` part of the
        // Gson-parsed answer.
        return new Gson().fromJson(post(API.Register_and_Login.USER_INFO, null), UserInfo.class).getData();
    }
}
