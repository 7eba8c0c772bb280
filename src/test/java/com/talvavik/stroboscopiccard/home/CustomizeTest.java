/*
 * Drives the custom-shoot order form and the app download list through Robolectric against the
 * test backend. openFromHome reaches the form from Main's home tab and checks its jumpflag extra,
 * open waits until the project grid and hotline number have loaded, and type fills the four text
 * fields in a fixed order. The tests submit valid and invalid orders and compare what the backend
 * stored, deny and then grant the call permission behind the hotline row, and reach the download
 * list through a picture slot on the group screen. Each test first signs in with its own phone
 * number, and the form must finish loading before any grid child is clicked.
 */
package com.talvavik.stroboscopiccard.home;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CustomizeActivity;
import com.talvavik.stroboscopiccard.app.homepager.DownloadApkActivity;
import com.talvavik.stroboscopiccard.app.homepager.HomeCustomizeSuccessActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.CustomtomGroupNameActivity;
import com.talvavik.stroboscopiccard.app.mine.StroboscopicGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The custom-shoot order (CustomizeActivity) and the download links (DownloadApkActivity), from their own entries. */
public class CustomizeTest extends AppTest {
    /** Opens the order form as the home tab's "personal custom" entry does, and waits for its projects and hotline. */
    private CustomizeActivity openFromHome() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.linear_person_custom));
        Intent intent = started(main, CustomizeActivity.class);
        // The home entry tags its intent with jumpflag 1; the third test opens the form with 2,
        // and both routes end on the same success screen.
        assertEquals(1, intent.getIntExtra("jumpflag", 0));
        return open(intent);
    }

    private CustomizeActivity open(Intent intent) throws Exception {
        CustomizeActivity form = open(CustomizeActivity.class, intent);
        GridView grid = form.findViewById(R.id.custom_girdview);
        // Both conditions are needed because the projects and the hotline number arrive
        // asynchronously: an adapter with at least one child, plus a non-empty number text, within
        // the 20000 limit that every wait here uses.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0
                && ((TextView) form.findViewById(R.id.tv_service_number)).length() > 0, 20000);
        return form;
    }

    /** Types name, phone, e-mail and requirement. */
    private static void type(Activity form, String... values) {
        // The array order fixes the meaning of each argument: name, phone, e-mail, requirement.
        // Callers must pass at least four values, or values[i] throws
        // ArrayIndexOutOfBoundsException.
        int[] fields = {R.id.et_name, R.id.et_number, R.id.et_email, R.id.et_require};
        for (int i = 0; i < 4; i++) type(form, fields[i], values[i]);
    }

    @Test
    public void orderFromHomeIsStoredAndSuccessReturnsToHome() throws Exception {
        signIn("13980080001");
        CustomizeActivity form = openFromHome();
        GridView grid = form.findViewById(R.id.custom_girdview);
        // Collapsed, the grid shows 4 projects. Tapping the expand row adds the remaining 2 and
        // switches its label to the collapse wording.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, form.findViewById(R.id.relative_expand).getVisibility());
        tap(form, R.id.relative_expand);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("全部收起", text(form, R.id.tv_expand_more));
        // Idling the main looper lets the grid lay out the two added children, so that the child
        // at index 5 exists before it is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        grid.getChildAt(1).performClick();
        grid.getChildAt(5).performClick();
        tap(form, R.id.relative_company);
        // The requirement is padded with spaces on both ends, and the stored detail checked below
        // has them trimmed.
        type(form, "张三", "13980080001", "zhang@example.com", "  拍一组门店全景和企业宣传照，周末上门拍摄，预算五千元左右  ");
        // Counting the existing orders lets the new order be picked by position in the iteration
        // order of backend.orders.
        int before = backend.orders.size();
        tap(form, R.id.tv_commit);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 20000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Intent success = started(form, HomeCustomizeSuccessActivity.class);
        assertTrue(form.isFinishing());
        // The stored JSON lists the two clicked projects, the company type chosen by
        // relative_company, the contact fields, the trimmed requirement and the uid of the
        // signed-in user.
        assertEquals("{\"projects\":[\"企业宣传照\",\"航拍全景\"],\"type\":\"企业\",\"full_name\":\"张三\",\"phone\":\"13980080001\","
                + "\"email\":\"zhang@example.com\",\"detail\":\"拍一组门店全景和企业宣传照，周末上门拍摄，预算五千元左右\",\"uid\":\""
                + User.getInstance().getUid() + "\"}", backend.orders.values().toArray()[before].toString());

        // The success screen's button brings Main back on its home tab.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        // Main is moved to another tab first, so the later rb_papger check proves that the success
        // intent switched tabs, rather than finding the default.
        tap(mainController.get(), R.id.rb_search);
        HomeCustomizeSuccessActivity done = open(HomeCustomizeSuccessActivity.class, success);
        tap(done, R.id.tv_commit);
        Intent back = started(done, MainActivity.class);
        assertTrue(done.isFinishing());
        // newIntent hands the success screen's intent to the Main that is already running, as a
        // return to an existing instance would.
        mainController.newIntent(back);
        assertTrue(((android.widget.RadioButton) mainController.get().findViewById(R.id.rb_papger)).isChecked());
    }

    @Test
    public void hotlineDialsAfterCallPermission() throws Exception {
        signIn("13980080002");
        CustomizeActivity form = openFromHome();
        tap(form, R.id.relative_service_tel);
        // Without the permission, the tap asks for CALL_PHONE, which Robolectric records as a
        // started REQUEST_PERMISSIONS activity. The test then feeds each result straight into
        // onRequestPermissionsResult with code 201.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(form).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(form).getNextStartedActivity().getAction());
        // A denial only shows a toast and starts nothing.
        form.onRequestPermissionsResult(201, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请设置权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
        // Granting on the application as well means that the later tap finds the permission held
        // and dials without asking.
        shadowOf(form.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        form.onRequestPermissionsResult(201, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:4008001234"), call.getData());
        // With the permission held, the row dials at once.
        tap(form, R.id.relative_service_tel);
        assertEquals(Uri.parse("tel:4008001234"), shadowOf(form).getNextStartedActivity().getData());
    }

    @Test
    public void formChecksKeepTheScreenUntilAllPass() throws Exception {
        signIn("13980080003");
        // Opened from elsewhere (jumpflag 2): it still ends on the one success screen.
        Bundle extras = new Bundle();
        extras.putInt("jumpflag", 2);
        CustomizeActivity form = open(new Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                CustomizeActivity.class).putExtras(extras));
        GridView grid = form.findViewById(R.id.custom_girdview);
        int before = backend.orders.size();
        // Rows run in order and build on each other. The first "tap" selects project 0 and the
        // last one deselects it, so the final row fails the project check even though its fields
        // are valid. The toasts also show the order of the checks: project, then name (a single
        // space counts as blank), phone (a 10-digit or non-digit value fails), e-mail, blank
        // requirement, and a minimum length of 20.
        String[][] steps = { // project tap, name, phone, e-mail, requirement: toast
                {"", "", "", "", "", "请选择拍摄项目"},
                {"tap", " ", "13980080003", "a@b.cn", "", "请填写姓名"},
                {"", "李四", "1398008000", "a@b.cn", "", "请输入正确的手机号"},
                {"", "李四", "1398008000a", "a@b.cn", "", "请输入正确的手机号"},
                {"", "李四", "13980080003", "a@b", "", "请输入正确的邮箱"},
                {"", "李四", "13980080003", "a@b.cn", "   ", "请填写要求"},
                {"", "李四", "13980080003", "a@b.cn", "不足二十个字的要求", "最少输入20字"},
                {"tap", "李四", "13980080003", "a@b.cn", "二十个字以上的定制要求：全景拍摄一组门店照片", "请选择拍摄项目"},
        };
        for (String[] step : steps) {
            // Each click toggles project 0, so an empty first column keeps the current selection.
            if (!step[0].isEmpty()) grid.getChildAt(0).performClick();
            type(form, step[1], step[2], step[3], step[4]);
            tap(form, R.id.tv_commit);
            assertEquals(step[5], ShadowToast.getTextOfLatestToast());
            assertFalse(form.isFinishing());
            assertNull(shadowOf(form).getNextStartedActivity());
        }
        // None of the failed attempts reached the backend.
        assertEquals(before, backend.orders.size());
        // This third click selects project 0 again. The fields still hold the last row's valid
        // values, so the submit passes.
        grid.getChildAt(0).performClick();
        tap(form, R.id.tv_commit);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 20000);
        started(form, HomeCustomizeSuccessActivity.class);
        // No company option was tapped in this test, so the order is stored with the personal
        // type.
        assertTrue(backend.orders.values().toArray()[before].toString().contains("\"type\":\"个人\""));
    }

    @Test
    public void downloadLinksFromTheGroupScreenOpenEachApp() throws Exception {
        signIn("13980080004");
        MainActivity main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.linear_commit_stroboscopic));
        StroboscopicGroupActivity group = open(StroboscopicGroupActivity.class, started(main, StroboscopicGroupActivity.class));
        // A picture row, as the group-name screen gives it; its picture slot offers the download of the apps.
        tap(group.findViewById(R.id.picture_linear_add));
        Intent name = started(group, CustomtomGroupNameActivity.class);
        // Answering the group-name request with a title adds exactly one picture row to the group
        // list.
        shadowOf(group).receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("title", "客厅"));
        RecyclerView rows = group.findViewById(R.id.recyler);
        waitFor(() -> rows.getChildCount() == 1, 20000);
        // The links come with the get-pieces answer; until it is in, the entry does nothing.
        waitFor(() -> {
            // The whole sequence repeats inside waitFor because the entry stays inert until the
            // links arrive. Each attempt opens the slot's dialog and picks its tv_take_myselef
            // option.
            tap(rows.getChildAt(0).findViewById(R.id.relayout_add_picture));
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_take_myselef));
            return shadowOf(group).peekNextStartedActivity() != null;
        }, 20000);
        Intent toDownload = started(group, DownloadApkActivity.class);

        DownloadApkActivity download = open(DownloadApkActivity.class, toDownload);
        RecyclerView list = download.findViewById(R.id.recylerview);
        // Idling binds the recycler's rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        View second = list.getChildAt(1);
        assertEquals("动景拍摄助手", text(second, R.id.tv_name));
        assertEquals("连接全景相机拍摄频闪图组", text(second, R.id.tv_info));
        tap(second.findViewById(R.id.iv_download));
        Intent view = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is served by the test backend, so the expected link is built from
        // backend.url().
        assertEquals(backend.url() + "/files/camera-tool.apk", view.getDataString());
    }
}
