/*
 * These tests drive the card publishing screens under Robolectric against the test backend. Each
 * test signs in its own phone number, opens screens, answers their sub-editors by handing results
 * straight to the activity shadow, and polls until network callbacks have run. It then checks the
 * screen, the User singleton and the profile the server hands back through USER_INFO. Private
 * helpers open the prefilled form, pick a template from the free tab's grid, fetch the template
 * list, and pull the ACTION_SEND intent out of a share chooser. One test moves its token's expiry
 * in backend.expiry to make requests fail, then puts it back.
 */
package com.talvavik.stroboscopiccard.card;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.AlreadySaveActivity;
import com.talvavik.stroboscopiccard.app.homepager.BusinessActivity;
import com.talvavik.stroboscopiccard.app.homepager.CardBackgroundSettingAcitivity;
import com.talvavik.stroboscopiccard.app.homepager.CardPreviewActivity;
import com.talvavik.stroboscopiccard.app.homepager.CustomizeActivity;
import com.talvavik.stroboscopiccard.app.homepager.ReleaseCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.SelectInfoCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.TemplateActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateCompanyActivity;
import com.talvavik.stroboscopiccard.app.homepager.WriteCardInfoActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.BusinessList;
import com.talvavik.stroboscopiccard.app.homepager.fragment.CustomFragment;
import com.talvavik.stroboscopiccard.app.homepager.fragment.FreeFragment;
import com.talvavik.stroboscopiccard.app.homepager.fragment.ServiceFragment;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.CustomLocationActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import io.card.payment.CardIOActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Publishing the own card (issue 5): card type, normal card form, share page, release form, templates, preview, share. */
public class PublishCardTest extends AppTest {

    @Test
    public void releaseCardOpensNormalFormOrScanner() throws Exception {
        // Each test signs in a different number, so the profile it stores on the backend does not
        // mix with the other tests' profiles.
        signIn("13900050001");
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.linear_release_card).performClick();
        // The select screen is opened with the very intent the main screen launched, so it
        // receives the same extras as in the app.
        SelectInfoCardActivity select = open(SelectInfoCardActivity.class, started(main, SelectInfoCardActivity.class));
        select.findViewById(R.id.tv_normal_card).performClick();
        started(select, WriteCardInfoActivity.class);
        select.findViewById(R.id.tv_stroboscopic_card).performClick();
        // The scanner's "mode" extra is read with a default of 0, so the assertion fails if the
        // extra is missing as well as if it differs from 1.
        assertEquals(1, started(select, CardIOActivity.class).getIntExtra("mode", 0));
    }

    @Test
    public void normalCardFormIsPrefilledEditedAndSaved() throws Exception {
        // signInWithCard stores the name and the company, so the form is expected to be prefilled
        // with exactly those values.
        signInWithCard("13900050002", "张三");
        WriteCardInfoActivity form = openForm();
        assertEquals("张三", text(form, R.id.tv_name));
        assertEquals("动景科技", text(form, R.id.tv_company));

        form.findViewById(R.id.relative_company).performClick();
        // The company editor is never run: the test takes the intent it was started with, checks
        // the current company was passed under "key", and answers with a new name under the same
        // key.
        Intent editor = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(UpdateCompanyActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("动景科技", editor.getStringExtra("key"));
        shadowOf(form).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("key", "动景网络"));

        form.findViewById(R.id.relative_business).performClick();
        Intent industries = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(BusinessActivity.class.getName(), industries.getComponent().getClassName());
        // The picker receives the industry list as a serializable extra; its first entry is
        // returned as the choice, and its id is later expected in company_industry on the server.
        @SuppressWarnings("unchecked")
        List<BusinessList.DataBean.IndustryBean> list = (List<BusinessList.DataBean.IndustryBean>) industries.getSerializableExtra("industryBeanList");
        shadowOf(form).receiveResult(industries, Activity.RESULT_OK, new Intent().putExtra("industryBean", list.get(0)));

        form.findViewById(R.id.relative_location).performClick();
        Intent location = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(CustomLocationActivity.class.getName(), location.getComponent().getClassName());
        // Province, city and district come back as separate extras; the label is expected as
        // province, a space, then city and district joined, here "湖北省 武汉市洪山区".
        shadowOf(form).receiveResult(location, Activity.RESULT_OK, new Intent().putExtra("latitude", 30.5).putExtra("longitude", 114.3)
                .putExtra("province", "湖北省").putExtra("city", "武汉市").putExtra("district", "洪山区"));
        assertEquals("湖北省 武汉市洪山区", text(form, R.id.tv_logcation));

        form.findViewById(R.id.hd_relayout).performClick();
        // A blue PNG is picked as the head portrait; at the end its stored URL must answer HTTP
        // 200, which shows the upload reached the server.
        pickFromGallery(form, png(cached("head.png"), Color.BLUE));

        form.findViewById(R.id.tv_next).performClick();
        // Saving is asynchronous. The next started activity is only peeked while polling for up to
        // 20 s, so started can still read it afterwards.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 20000);
        Intent share = started(form, AlreadySaveActivity.class);
        // The share screen must get the show URL of the User singleton as the save refreshed it.
        assertEquals(User.getInstance().getCard_show_url(), share.getStringExtra("url"));
        assertEquals("动景网络", User.getInstance().getCompany());
        // The profile is read back from the server, so these checks prove the save reached the
        // backend and not only the local User.
        JsonObject stored = userInfo();
        assertEquals("动景网络", stored.get("company").getAsString());
        assertEquals(list.get(0).getId(), stored.get("company_industry").getAsString());
        assertEquals("武汉市", stored.get("city").getAsString());
        assertEquals(200, status(stored.get("head_portrait").getAsString()));
    }

    @Test
    public void savedNormalCardPageIsShownAndShared() throws Exception {
        signInWithCard("13900050003", "王五");
        WriteCardInfoActivity form = openForm();
        // The prefilled values are submitted unchanged, so they must already pass every form
        // check.
        form.findViewById(R.id.tv_next).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 20000);
        AlreadySaveActivity share = open(AlreadySaveActivity.class, started(form, AlreadySaveActivity.class));

        String url = User.getInstance().getCard_show_url();
        // The share page must load the card's show URL in its web view.
        assertEquals(url, shadowOf((WebView) share.findViewById(R.id.webview)).getLastLoadedUrl());
        share.findViewById(R.id.iv_wx).performClick();
        // Only the end of the share text is checked; it must end with the WeChat URL of the card.
        assertTrue(sent(share).getStringExtra(Intent.EXTRA_TEXT).endsWith(User.getInstance().getCard_weixin_url()));
    }

    @Test
    public void releaseFormPublishesOwnCardThenOpensTemplates() throws Exception {
        signInWithCard("13900050004", "李四");
        // Flag 2 opens the release form for the user's own card. Flag 1, used further down, opens
        // it for someone else's card.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleaseCardActivity.class).putExtra("flag", 2);
        ReleaseCardActivity form = open(ReleaseCardActivity.class, intent);
        // The industry label appears only once the profile, with the industry id 2 stored by
        // signInWithCard, and the industry names have both arrived.
        waitFor(() -> "金融".equals(text(form, R.id.tv_business)), 20000);
        assertEquals("李四", text(form, R.id.tv_name));

        form.findViewById(R.id.relative_company).performClick();
        Intent editor = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(UpdateCompanyActivity.class.getName(), editor.getComponent().getClassName());
        shadowOf(form).receiveResult(editor, Activity.RESULT_OK, new Intent().putExtra("key", "新公司"));
        form.findViewById(R.id.tv_next).performClick();
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null, 20000);
        started(form, TemplateActivity.class);
        assertEquals("新公司", User.getInstance().getCompany());
        JsonObject stored = userInfo();
        assertEquals("新公司", stored.get("company").getAsString());
        // The industry was not touched, so the stored id stays "2".
        assertEquals("2", stored.get("company_industry").getAsString());
    }

    @Test
    public void releaseFormErrorsHideTheProgress() throws Exception {
        signInWithCard("13900050009", "吴九");
        // The current token and its expiry are kept so the token can be expired mid-test and
        // restored at the end.
        String token = SharePrefTool.getInstance("token").getString("token", "");
        long expiry = backend.expiry.get(token);
        // Own card: the form is stored, then the profile reload fails (the token expired meanwhile).
        ReleaseCardActivity own = open(ReleaseCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReleaseCardActivity.class).putExtra("flag", 2));
        waitFor(() -> "金融".equals(text(own, R.id.tv_business)), 20000);
        type(own, R.id.tv_name, "吴九九");
        own.findViewById(R.id.tv_next).performClick();
        // This loop polls the server, not the screen, every 20 ms for up to 20 s. The token is
        // expired only once the new name is stored, so the failure hits the profile reload that
        // follows the save, not the save itself.
        long end = System.currentTimeMillis() + 20000;
        while (!"吴九九".equals(userInfo().get("full_name").getAsString())) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // Expiry is kept in seconds since the epoch: milliseconds divided by 1000, minus 3600,
        // puts it one hour in the past.
        backend.expiry.put(token, System.currentTimeMillis() / 1000 - 3600);
        // This passes only if the failing reload's error path hides the progress dialog.
        stepUntil(() -> !progressShowing());
        // Someone else's card: the add request fails.
        ReleaseCardActivity add = open(ReleaseCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), ReleaseCardActivity.class).putExtra("flag", 1));
        press(add.findViewById(R.id.tv_next));
        // The progress is checked straight after the press, before any stepping, so it must be
        // showing while the add request is still in flight.
        assertTrue(progressShowing());
        stepUntil(() -> !progressShowing());
        // The original expiry is restored so the token works again for anything that runs
        // afterwards.
        backend.expiry.put(token, expiry);
    }

    @Test
    public void templateTabsAndFreeTemplateOpensPreview() throws Exception {
        signIn("13900050005");
        // The screen is built through a controller rather than opened, so the same activity can be
        // recreated near the end.
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class).setup();
        TemplateActivity templates = controller.get();
        Intent preview = pickFreeTemplate(templates, 1);
        String id = models().get(1).getAsJsonObject().get("id").getAsString();
        assertEquals(id, preview.getStringExtra("model_id"));
        assertEquals("1", preview.getStringExtra("model_type"));
        // The preview URL is the show URL with "&model_id=<id>&model_type=1" appended, where id
        // comes from the template list at the tapped position.
        assertEquals(User.getInstance().getCard_show_url() + "&model_id=" + id + "&model_type=1", preview.getStringExtra("url"));

        templates.findViewById(R.id.relative_custom).performClick();
        // Idling the main looper runs the fragment switch queued by the tab click before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(templates, FreeFragment.TAG).isVisible());
        tab(templates, CustomFragment.TAG).getView().findViewById(R.id.tv_custom).performClick();
        started(templates, CardBackgroundSettingAcitivity.class);
        templates.findViewById(R.id.relative_service).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(templates, CustomFragment.TAG).isVisible());
        tab(templates, ServiceFragment.TAG).getView().findViewById(R.id.tv_service).performClick();
        // The service tab's button must start the customize screen with jumpflag 2; the default of
        // 0 makes a missing extra fail.
        assertEquals(2, started(templates, CustomizeActivity.class).getIntExtra("jumpflag", 0));
        // Recreated (the screen turned), it shows the free tab alone again.
        TemplateActivity again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab(again, FreeFragment.TAG).isHidden());
        assertTrue(tab(again, ServiceFragment.TAG).isHidden());
    }

    @Test
    public void previewShowsCardWithTemplateAndSaveStoresIt() throws Exception {
        signInWithCard("13900050006", "赵六");
        TemplateActivity templates = open(TemplateActivity.class, null);
        Intent intent = pickFreeTemplate(templates, 2);
        JsonObject model = models().get(2).getAsJsonObject();
        CardPreviewActivity preview = open(CardPreviewActivity.class, intent);
        String url = intent.getStringExtra("url");
        assertEquals(url, shadowOf((WebView) preview.findViewById(R.id.webview)).getLastLoadedUrl());

        // Signed in elsewhere meanwhile: the refused save is not reported as published.
        String mine = SharePrefTool.getInstance("token").getString("token", "");
        // A second sign-in on the same number starts a new session. Writing the earlier token back
        // then leaves the app sending a token the server no longer accepts.
        signIn("13900050006");
        SharePrefTool.getInstance("token").putString("token", mine);
        tap(preview, R.id.tv_save);
        // The test waits until OkGo has no running calls and then idles the main looper, so the
        // refused save's callback has run before it asserts that nothing was started and no
        // success toast was shown.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 20000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(preview).peekNextStartedActivity());
        assertFalse(ShadowToast.showedToast("发布成功"));
        // Signing in again stores a fresh token, which the retried save uses.
        signIn("13900050006");
        tap(preview, R.id.tv_save);
        waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null, 20000);
        started(preview, AlreadySaveActivity.class);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // The chosen template must be both in the local User and on the server, with model_type
        // "1" for a free template.
        assertEquals(model.get("id").getAsString(), User.getInstance().getModel_id());
        JsonObject stored = userInfo();
        assertEquals(model.get("id").getAsString(), stored.get("model_id").getAsString());
        assertEquals("1", stored.get("model_type").getAsString());
    }

    @Test
    public void savedCardIsSharedToEachPlatformAndReleaseScreensClose() throws Exception {
        signInWithCard("13900050007", "孙七");
        signIn("13900050007");
        SelectInfoCardActivity select = open(SelectInfoCardActivity.class, null);
        CardPreviewActivity preview = open(CardPreviewActivity.class, null);
        AlreadySaveActivity share = open(AlreadySaveActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the share screen must finish the select and preview screens that are still open;
        // idling lets that close run first.
        assertTrue(select.isFinishing() && preview.isFinishing());

        // Every share target must wrap the same text: the subject, a fixed middle line and the
        // WeChat URL, joined with line breaks.
        for (int button : new int[]{R.id.iv_wx, R.id.iv_friend, R.id.iv_qq}) {
            share.findViewById(button).performClick();
            Intent send = sent(share);
            assertEquals("孙七的名片", send.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("孙七的名片\n动景名片 品牌可鉴\n" + User.getInstance().getCard_weixin_url(), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void formChecksKeepTheScreenWithTheirToasts() throws Exception {
        signInWithCard("13900050008", "周八");
        WriteCardInfoActivity form = openForm();
        // Each row holds a field id, a bad value and the toast it must cause. Examples: the first
        // phone has 10 digits; the second has 11 characters but one is a letter; the position has
        // 9 characters against a limit of 8.
        Object[][] checks = {
                {R.id.tv_name, "  ", "请填写姓名"},
                {R.id.tv_phone, "1390005000", "请输入正确的手机号"},
                {R.id.tv_phone, "1390005000a", "请输入正确的手机号"},
                {R.id.tv_email, "card@", "请输入正确的邮箱"},
                {R.id.tv_company, "", "请填写公司名称"},
                {R.id.tv_position, " ", "请填写职位"},
                {R.id.tv_position, "一二三四五六七八九", "职位最多为8个字符"},
        };
        // Rows are checked one at a time. The field's good text is saved, the bad value is typed,
        // and exactly one new toast must appear. The good text is then put back, so each row fails
        // only on its own field.
        for (Object[] check : checks) {
            TextView field = form.findViewById((Integer) check[0]);
            CharSequence good = field.getText();
            field.setText((String) check[1]);
            int toasts = ShadowToast.shownToastCount();
            tap(form, R.id.tv_next);
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(check[2], ShadowToast.getTextOfLatestToast());
            field.setText(good);
        }
        // No screen was started, and the server still holds the original name, so none of the bad
        // values let a save through.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertFalse(form.isFinishing());
        assertEquals("周八", userInfo().get("full_name").getAsString());
    }

    /** Opens the normal card form and waits until the profile and its industry fill it. */
    private static WriteCardInfoActivity openForm() throws Exception {
        WriteCardInfoActivity form = open(WriteCardInfoActivity.class, null);
        // The industry label is the last field to fill, so seeing it means the whole profile has
        // been applied.
        waitFor(() -> "金融".equals(text(form, R.id.tv_business)), 20000);
        return form;
    }

    /** Waits for the free tab's grid and taps its template at this position. */
    private static Intent pickFreeTemplate(TemplateActivity templates, int position) throws Exception {
        RecyclerView grid = tab(templates, FreeFragment.TAG).getView().findViewById(R.id.recyler);
        int count = models().size();
        // The grid is ready once its adapter holds as many items as the server's template list, so
        // positions match indexes into models().
        waitFor(() -> grid.getAdapter().getItemCount() == count, 20000);
        // RecyclerView binds view holders only during layout. Without this measure and layout,
        // findViewHolderForAdapterPosition would return null.
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.relative).performClick();
        return started(templates, CardPreviewActivity.class);
    }

    private static Fragment tab(TemplateActivity templates, String tag) {
        // Tabs are found by their tags; a tab that was never added comes back null.
        return templates.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static JsonArray models() throws IOException {
        // The template list is fetched directly over HTTP, and its "data.models" array is returned
        // in the order the grid shows it.
        return JsonParser.parseString(http(API.Paper.TEMPLATE_LIST + API.getBaseBody(), null)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("models");
    }

    /** Signs in and stores a complete card for the user. */
    private static void signInWithCard(String phone, String name) throws IOException {
        signIn(phone);
        // This body sets every field the form checks, including email, job and industry id "2", so
        // the stored card passes validation unchanged.
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"" + name + "\",\"phone\":\"" + phone
                + "\",\"email\":\"card@example.com\",\"company\":\"动景科技\",\"job\":\"经理\",\"company_industry\":\"2\"}");
    }

    private static JsonObject userInfo() throws IOException {
        // The profile is fetched with no body, and its "data" object is returned.
        return JsonParser.parseString(post(API.Register_and_Login.USER_INFO, null)).getAsJsonObject().getAsJsonObject("data");
    }

    private static int status(String url) throws IOException {
        // A separate OkHttpClient fetches the URL; try-with-resources closes the response, and
        // only the status code is returned.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            return response.code();
        }
    }

    /** The ACTION_SEND intent inside the share chooser the activity started last. */
    private static Intent sent(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so each call yields the next
        // share in order. The share itself travels inside the chooser's EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
