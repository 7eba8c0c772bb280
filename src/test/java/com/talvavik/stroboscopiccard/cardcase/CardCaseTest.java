/*
 * These tests cover the card case, adding cards by form, by scan and from the phone's contacts,
 * searching people and handling friend requests, all against the test backend. Seeding and
 * checking go through private helpers that call the API as a given token: post swaps that token
 * into the stored preferences only while the signed URL is built. Several tests make one request
 * fail by setting the token's expiry in backend.expiry to 0, then put back the value put returned
 * and retry. The search tests keep the opened MainActivity in the main field, which row(list,
 * position) and searchView read, so searchPage must run before them. The Contacts provider serves
 * the contact rows that the import screen queries.
 */
package com.talvavik.stroboscopiccard.cardcase;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.been.CardList;
import com.talvavik.stroboscopiccard.app.cardcase.CardCaseDetailActivity;
import com.talvavik.stroboscopiccard.app.cardcase.SelectAddActivity;
import com.talvavik.stroboscopiccard.app.cardcase.UpdateCardCaseActivity;
import com.talvavik.stroboscopiccard.app.cardcase.fragment.NameCardCaseFragment;
import com.talvavik.stroboscopiccard.app.homepager.CardAddActivity;
import com.talvavik.stroboscopiccard.app.homepager.DisPoseActivity;
import com.talvavik.stroboscopiccard.app.homepager.ReleaseCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateCompanyActivity;
import com.talvavik.stroboscopiccard.app.homepager.UpdateNameActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.MineCardCaseActivity;
import com.talvavik.stroboscopiccard.app.mine.TelePhoneActivity;
import com.talvavik.stroboscopiccard.app.mine.TelePhoneListActivity;
import com.talvavik.stroboscopiccard.app.mine.been.TelePhoneSuccess;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: card case, adding others' cards, contacts import, people search, friend requests. Phones 139070xxxxx. */
public class CardCaseTest extends AppTest {
    @Test
    public void caseListSearchesReloadsAndDeletes() throws Exception {
        // signIn returns the session token, which the seeding and checking helpers use to act as
        // this user.
        String token = signIn("13907010001");
        add(token, "赵一", "13907019001");
        add(token, "钱二", "13907019002");
        // A controller is kept so the screen can be paused and resumed to trigger a reload.
        ActivityController<MineCardCaseActivity> controller = Robolectric.buildActivity(MineCardCaseActivity.class).setup();
        MineCardCaseActivity m = controller.get();
        RecyclerView list = m.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 2, 20000);
        add(token, "钱三", "13907019003");
        // The third card was added behind the screen's back; it appears only because the pause and
        // resume cycle reloads the list.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 3, 20000);
        // Typing "钱" must narrow the three cards to the two with that character, with 钱二 first.
        type(m, R.id.et, "钱");
        waitFor(() -> list.getAdapter().getItemCount() == 2, 20000);
        assertEquals("钱二", text(row(m, list, 0), R.id.tv_name));
        tap(row(m, list, 0).findViewById(R.id.relative_delete));
        toast("删除成功");
        // The deleted row leaves the adapter at once without a reload, and the server then holds
        // the other two cards.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("钱三", text(row(m, list, 0), R.id.tv_name));
        assertEquals(2, cards(token).size());
    }

    @Test
    public void caseFragmentHidesProgressWhenADeleteFails() throws Exception {
        String token = signIn("13907010101");
        add(token, "赵一", "13907019101");
        MainActivity m = open(MainActivity.class, null);
        NameCardCaseFragment f = new NameCardCaseFragment();
        // commitNow adds the fragment synchronously, so its view and list exist on the next line.
        m.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        RecyclerView list = f.getView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 20000);
        // Map.put returns the old expiry, which is kept as a Long for restoring. Zero marks the
        // token as expired.
        Long until = backend.expiry.put(token, 0L);
        press(row(m, list, 0).findViewById(R.id.relative_delete));
        stepUntil(() -> !progressShowing());
        backend.expiry.put(token, until);
        // The failed delete must leave the card on the server.
        assertEquals(1, cards(token).size());
    }

    @Test
    public void openCardShowsItsPageAndFieldsAndOffersEdit() throws Exception {
        String token = signIn("13907020001");
        // add returns the id the server gave the new card, which the edit button must later pass
        // on.
        String id = add(token, "孙四", "13907029001");
        MineCardCaseActivity m = open(MineCardCaseActivity.class, null);
        RecyclerView list = m.findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 20000);
        tap(row(m, list, 0).findViewById(R.id.relative_item));
        CardCaseDetailActivity d = open(CardCaseDetailActivity.class, started(m, CardCaseDetailActivity.class));
        assertEquals("孙四", text(d, R.id.tv_title));
        assertEquals("13907029001", text(d, R.id.tv_phone));
        // The detail page's web view must load the card_url the server reports for this card.
        assertEquals(cards(token).get(0).getCard_url(), shadowOf((WebView) d.findViewById(R.id.webview)).getLastLoadedUrl());
        tap(d.findViewById(R.id.tv_edit));
        assertEquals(id, started(d, UpdateCardCaseActivity.class).getStringExtra("id"));
    }

    @Test
    public void editCardPrefillsSavesAndClosesDetail() throws Exception {
        String token = signIn("13907030001");
        String id = add(token, "李五", "13907039001");
        CardList.DataBean.CardsBean card = cards(token).get(0);
        // The detail screen is opened with the extras built from the server's card, so the test
        // can later check that a successful update also closes it.
        CardCaseDetailActivity d = open(CardCaseDetailActivity.class, new Intent().putExtra("cardsBean", card)
                .putExtra("name", card.getFull_name()).putExtra("url", card.getCard_url()).putExtra("type", card.getType()));
        ActivityController<UpdateCardCaseActivity> uc = Robolectric.buildActivity(UpdateCardCaseActivity.class,
                new Intent().putExtra("id", id)).setup();
        UpdateCardCaseActivity u = uc.get();
        // The form is prefilled from the server; "某公司" is the company that add stores for every
        // card.
        waitFor(() -> text(u, R.id.tv_name).equals("李五") && text(u, R.id.tv_company).equals("某公司"), 20000);
        // add never sends a location, so the location label stays empty.
        assertEquals("", text(u, R.id.tv_logcation));
        type(u, R.id.tv_position, "总监");
        // A refused update (the token expired) leaves the form to submit again.
        Long until = backend.expiry.put(token, 0L);
        press(u.findViewById(R.id.tv_next));
        stepUntil(() -> !progressShowing());
        // After the refused update, the next button must be clickable again so the form can be
        // resubmitted.
        assertTrue(u.findViewById(R.id.tv_next).isClickable());
        backend.expiry.put(token, until);
        press(u.findViewById(R.id.tv_next));
        // The update screen finishing signals success. It is then destroyed through the
        // controller, and the detail screen behind it must be finishing too.
        stepUntil(u::isFinishing);
        uc.destroy();
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        assertEquals("总监", cards(token).get(0).getJob());
        // The edit changed only the job; the phone must survive it.
        assertEquals("13907039001", cards(token).get(0).getPhone());
    }

    @Test
    public void addCardThroughTheForm() throws Exception {
        String token = signIn("13907040001");
        CardAddActivity a = open(CardAddActivity.class, null);
        tap(a.findViewById(R.id.relative_name));
        // The name row starts the name editor. The test answers it directly with the new name
        // under "key".
        shadowOf(a).receiveResult(started(a, UpdateNameActivity.class), Activity.RESULT_OK, new Intent().putExtra("key", "周六"));
        assertEquals("周六", text(a, R.id.tv_name));
        fill(a, "周六", "13907049001", "zl@example.com", "某公司", "经理");
        // A refused add (the token expired) leaves the form to submit again.
        Long until = backend.expiry.put(token, 0L);
        press(a.findViewById(R.id.tv_next));
        // Both conditions are needed: the refused add has to re-enable the button and also hide
        // the progress.
        stepUntil(() -> a.findViewById(R.id.tv_next).isClickable() && !progressShowing());
        backend.expiry.put(token, until);
        tap(a.findViewById(R.id.tv_next));
        waitFor(a::isFinishing, 20000);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        CardList.DataBean.CardsBean card = cards(token).get(0);
        assertEquals("周六", card.getFull_name());
        assertEquals("zl@example.com", card.getEmail());
    }

    @Test
    public void addFormChecksEachFieldInTurn() throws Exception {
        String token = signIn("13907040002");
        CardAddActivity a = open(CardAddActivity.class, null);
        // Each row holds name, phone, email, company, job, and the toast expected. fill rewrites
        // all five fields every round, so only one value is bad per row. Examples: "1390704900"
        // has 10 digits; "a.b.cn" has no @; the last job has 9 characters against a limit of 8.
        String[][] cases = {
                {" ", "13907049002", "a@b.cn", "公司", "经理", "请填写姓名"},
                {"吴七", "1390704900", "a@b.cn", "公司", "经理", "请输入正确的手机号"},
                {"吴七", "1390704900a", "a@b.cn", "公司", "经理", "请输入正确的手机号"},
                {"吴七", "13907049002", "a.b.cn", "公司", "经理", "请输入正确的邮箱"},
                {"吴七", "13907049002", "a@b.cn", "", "经理", "请填写公司名称"},
                {"吴七", "13907049002", "a@b.cn", "公司", " ", "请填写职位"},
                {"吴七", "13907049002", "a@b.cn", "公司", "一二三四五六七八九", "职位最多为8个字符"}};
        for (String[] c : cases) {
            fill(a, c[0], c[1], c[2], c[3], c[4]);
            tap(a.findViewById(R.id.tv_next));
            assertEquals(c[5], ShadowToast.getTextOfLatestToast());
            // The expected toast doubles as the assertion message, so a failure names the check
            // whose button stayed disabled.
            assertTrue(c[5], a.findViewById(R.id.tv_next).isClickable());
        }
        assertFalse(a.isFinishing());
        // None of the rows may reach the server.
        assertEquals(0, cards(token).size());
    }

    @Test
    public void releaseCardByHandAndFromScan() throws Exception {
        String token = signIn("13907045001");
        SelectAddActivity s = open(SelectAddActivity.class, null);
        tap(s.findViewById(R.id.tv_hand_add));
        ActivityController<ReleaseCardActivity> rc = Robolectric.buildActivity(ReleaseCardActivity.class,
                started(s, ReleaseCardActivity.class)).setup();
        ReleaseCardActivity r = rc.get();
        // Hand adding opens the release form with the title used for adding someone else's card.
        assertEquals("添加名片", text(r, R.id.tv_title));
        tap(r.findViewById(R.id.relative_company));
        shadowOf(r).receiveResult(started(r, UpdateCompanyActivity.class), Activity.RESULT_OK, new Intent().putExtra("key", "郑氏商行"));
        type(r, R.id.tv_name, "郑八");
        r.findViewById(R.id.tv_next).performClick();
        stepUntil(r::isFinishing);
        rc.destroy();
        // Finishing the release form must also close the select screen that opened it.
        assertTrue(s.isFinishing());
        assertEquals("郑氏商行", cards(token).get(0).getCompany());

        // Mode 3: what CameraActivity hands on after recognising a paper card.
        Intent scan = new Intent().putExtra("flag", 3).putExtra("filePath", "").putExtra("scanmessage", "ResultCode:\n200\n\nResultBody:\n{\"cardsinfo\":[{\"items\":["
                + "{\"desc\":\"姓名\",\"content\":\"王九\"},{\"desc\":\"手机\",\"content\":\"13907049009\"},"
                + "{\"desc\":\"公司\",\"content\":\"王氏\"},{\"desc\":\"职务/部门\",\"content\":\"销售\"}]}]}");
        ActivityController<ReleaseCardActivity> rc3 = Robolectric.buildActivity(ReleaseCardActivity.class,
                scan).setup();
        ReleaseCardActivity r3 = rc3.get();
        assertEquals("王九", text(r3, R.id.tv_name));
        r3.findViewById(R.id.tv_next).performClick();
        stepUntil(r3::isFinishing);
        rc3.destroy();
        // The hand-added card is first, so the scanned one is at index 1.
        CardList.DataBean.CardsBean card = cards(token).get(1);
        assertEquals("13907049009", card.getPhone());
        assertEquals("销售", card.getJob());
    }

    /** The phone's contacts: Phone rows inserted through the ContentResolver, answered with the columns asked. */
    public static class Contacts extends ContentProvider {
        /**
         * Rows are kept in insertion order. Every query returns all of them, whatever the uri,
         * selection, arguments or sort order.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns; a column a row never set is filled
            // with null, because ContentValues.get returns null for a missing key.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The given uri is returned as is, not a per-row uri.
            return uri;
        }

        // Not used by the app.
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void importPhoneContacts() throws Exception {
        String token = signIn("13907050001");
        add(token, "冯一", "13907059001");
        // Registering under the contacts authority routes the app's contact queries, and the
        // inserts below, to this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // 冯一 is already in the card case, while 陈二 is not, so the two rows must show different
        // labels.
        contact("冯一", "13907059001");
        contact("陈二", "13907059002");
        TelePhoneActivity t = open(TelePhoneActivity.class, null);
        // Until the card list has arrived a tap only asks to wait.
        waitFor(() -> {
            tap(t.findViewById(R.id.tv_lead));
            return shadowOf(t).getLastRequestedPermission() != null;
        }, 20000);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(t).getLastRequestedPermission().requestedPermissions[0]);
        // The permission result is delivered by hand with request code 201, which stands for the
        // user granting READ_CONTACTS.
        t.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        TelePhoneListActivity l = open(TelePhoneListActivity.class, started(t, TelePhoneListActivity.class));
        RecyclerView list = l.findViewById(R.id.recycler);
        assertEquals("已添加", text(row(l, list, 0), R.id.tv_add));
        assertEquals("添加", text(row(l, list, 1), R.id.tv_add));
        // A refused add (the token expired) hides the progress and offers the contact again.
        Long until = backend.expiry.put(token, 0L);
        // This add is refused because the token has expired; afterwards the row must still offer
        // the add.
        press(row(l, list, 1).findViewById(R.id.tv_add));
        stepUntil(() -> !progressShowing());
        backend.expiry.put(token, until);
        assertEquals("添加", text(row(l, list, 1), R.id.tv_add));
        tap(row(l, list, 1).findViewById(R.id.tv_add));
        // After a successful add a dialog appears, and its go button opens the editor for the new
        // card. That card's id must match the second card on the server.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_go) != null
                && ShadowDialog.getLatestDialog().isShowing(), 20000);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_go));
        String id = started(l, UpdateCardCaseActivity.class).getStringExtra("id");
        assertEquals("13907059002", cards(token).get(1).getPhone());
        assertEquals(id, cards(token).get(1).getId());
        // Filtering by "陈" leaves one row, which now shows the added label.
        type(l, R.id.et, "陈");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("已添加", text(row(l, list, 0), R.id.tv_add));
    }

    @Test
    public void searchPeopleAndExchangeCards() throws Exception {
        // The other user's profile is stored first so that there is someone to find. The searching
        // user signs in last, so the app acts as that user.
        profile(signIn("13907060002"), "褚乙", "星河科技");
        String token = signIn("13907060001");
        profile(token, "卫甲", "甲公司");
        RecyclerView list = searchPage("褚乙", 1);
        View row = row(list, 0);
        assertEquals("交换名片", text(row, R.id.tv_change));
        tap(row.findViewById(R.id.tv_change));
        toast("发送成功");
        // The label changes in place once the request is sent; the later search checks that the
        // server also marks it.
        assertEquals("已发送", text(row(list, 0), R.id.tv_change));
        // Searched again, the backend marks the row as sent.
        RecyclerView again = searchPage("星河", 1);
        assertEquals("已发送", text(row(again, 0), R.id.tv_change));
    }

    @Test
    public void exchangeRepeatedIncompleteAndRecycledRows() throws Exception {
        String sent = signIn("13907070002");
        // Read right after signIn, the User singleton holds this account's uid.
        String sentUid = User.getInstance().getUid();
        profile(sent, "蒋丙", "云帆贸易");
        String open = signIn("13907070003");
        profile(open, "沈丁", "云帆贸易");
        String openUid = User.getInstance().getUid();
        String token = signIn("13907070001");
        profile(token, "韩戊", "戊公司");
        // The request to 蒋丙 is sent before the search, so the server already marks that row as
        // sent.
        post(token, API.Search.SEND_FRIEND, "{\"receiver\":\"" + sentUid + "\"}");
        RecyclerView list = searchPage("云帆", 2);
        // A row recycled from 交换名片 (沈丁) to 已发送 (蒋丙) sends nothing; back again it is blue.
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is created for position 1 (沈丁, exchange offered) and bound to 1, then 0 (蒋丙,
        // already sent), then 1 again. This replays how RecyclerView reuses rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals("已发送", text(holder.itemView, R.id.tv_change));
        // A sent row must keep no click listener from the row it was recycled from.
        assertFalse(holder.itemView.findViewById(R.id.tv_change).hasOnClickListeners());
        adapter.bindViewHolder(holder, 1);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.activity_blue),
                ((TextView) holder.itemView.findViewById(R.id.tv_change)).getCurrentTextColor());
        // Sent meanwhile from another device: the server refuses the repeat.
        post(token, API.Search.SEND_FRIEND, "{\"receiver\":\"" + openUid + "\"}");
        tap(row(list, 1).findViewById(R.id.tv_change));
        toast("重复发送请求");
        assertEquals("交换名片", text(row(list, 1), R.id.tv_change));

        // This account has no profile, so its exchange tap is refused with the prompt to complete
        // personal information.
        signIn("13907070004");
        RecyclerView list2 = searchPage("沈丁", 1);
        tap(row(list2, 0).findViewById(R.id.tv_change));
        toast("请先完善个人信息");
    }

    @Test
    public void friendRequestsAcceptedAndRejected() throws Exception {
        String a = signIn("13907080002");
        profile(a, "杨甲", "甲厂");
        String c = signIn("13907080003");
        profile(c, "朱丙", "丙厂");
        // b signs in last, so the app acts as the receiver of both requests.
        String b = signIn("13907080001");
        profile(b, "秦乙", "乙厂");
        String bUid = User.getInstance().getUid();
        post(a, API.Search.SEND_FRIEND, "{\"receiver\":\"" + bUid + "\"}");
        post(c, API.Search.SEND_FRIEND, "{\"receiver\":\"" + bUid + "\"}");
        DisPoseActivity d = open(DisPoseActivity.class, null);
        RecyclerView list = d.findViewById(R.id.recyler);
        waitFor(() -> list.getAdapter().getItemCount() == 2, 20000);
        assertEquals("杨甲", text(row(d, list, 0), R.id.tv_name));
        // Accepting the first request removes it from the list, leaving only 朱丙.
        tap(row(d, list, 0).findViewById(R.id.iv_accept));
        waitFor(() -> list.getAdapter().getItemCount() == 1, 20000);
        assertEquals("朱丙", text(row(d, list, 0), R.id.tv_name));
        tap(row(d, list, 0).findViewById(R.id.iv_reject));
        // Once both requests are handled, the no-request image must show.
        waitFor(() -> d.findViewById(R.id.iv_norequest).getVisibility() == View.VISIBLE, 20000);
        // Accepting adds each side's card to the other's case. Rejecting adds none, so c's case
        // stays empty.
        assertEquals("杨甲", cards(b).get(0).getFull_name());
        assertEquals(1, cards(b).size());
        assertEquals("秦乙", cards(a).get(0).getFull_name());
        assertEquals(0, cards(c).size());
    }

    // ---- helpers ----

    private MainActivity main;

    private View row(RecyclerView list, int position) {
        // This uses the MainActivity that the latest searchPage opened.
        return row(main, list, position);
    }

    private View searchView() {
        // The search tab is looked up by its tag in the main screen's fragment manager.
        return main.getSupportFragmentManager().findFragmentByTag("SearchFragment").getView();
    }

    /** Main's search tab, person page, searched for the keywords: waits for this many rows, each matching them. */
    private RecyclerView searchPage(String keywords, int rows) throws Exception {
        // The screen is kept in main, so row and searchView work on it later.
        main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.rb_search));
        shadowOf(Looper.getMainLooper()).idle();
        layout(main);
        RecyclerView list = main.findViewById(R.id.reycler);
        // The tab loads everyone on resume; that answer is waited for so it cannot land after the search.
        waitFor(() -> list.getAdapter().getItemCount() > 0, 20000);
        ((EditText) searchView().findViewById(R.id.et)).setText(keywords);
        ((ViewPager) searchView().findViewById(R.id.viewpager)).setCurrentItem(1);
        // The wait needs both the exact row count and every row's name plus company to contain the
        // keywords, so an answer for different keywords cannot satisfy it.
        waitFor(() -> {
            if (list.getAdapter().getItemCount() != rows) return false;
            for (int i = 0; i < rows; i++) {
                View row = row(list, i);
                if (!(text(row, R.id.tv_name) + text(row, R.id.tv_company)).contains(keywords)) return false;
            }
            return true;
        }, 20000);
        return list;
    }

    private static void contact(String name, String number) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, name);
        values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
        // The insert goes through the ContentResolver, so it lands in Contacts' rows once that
        // provider is registered.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
    }

    private static void fill(Activity a, String name, String phone, String email, String company, String job) {
        // Field ids and values are paired by index, in the order the form checks them.
        int[] ids = {R.id.tv_name, R.id.tv_phone, R.id.tv_email, R.id.tv_company, R.id.tv_position};
        String[] values = {name, phone, email, company, job};
        for (int i = 0; i < ids.length; i++) type(a, ids[i], values[i]);
    }

    /** A request as the user of this token; the app keeps its own stored token. */
    private static String post(String token, String url, String json) throws IOException {
        // The app's own token is saved, and the given token is stored only while
        // getLoginedBaseBody signs the URL. The app's token is then put back, so the app's session
        // is left as it was.
        SharePrefTool prefs = SharePrefTool.getInstance("token");
        String app = prefs.getString("token", "");
        prefs.putString("token", token);
        String signed = url + API.getLoginedBaseBody();
        prefs.putString("token", app);
        // Requests without a body get an empty keywords parameter appended.
        return http(signed + (json == null ? "&keywords=" : ""), json);
    }

    private static String add(String token, String name, String phone) throws IOException {
        String answer = post(token, API.CardCase.ADD_GETCARD, "[{\"full_name\":\"" + name + "\",\"phone\":\"" + phone
                + "\",\"email\":\"card@example.com\",\"company\":\"某公司\",\"job\":\"经理\"}]");
        // The answer lists the cards added; one card is sent here, so the first entry's id belongs
        // to it.
        return new Gson().fromJson(answer, TelePhoneSuccess.class).getData().get(0).getId();
    }

    private static List<CardList.DataBean.CardsBean> cards(String token) throws IOException {
        // The card list is requested with no body, so post adds the empty keywords parameter.
        return new Gson().fromJson(post(token, API.CardCase.GETCARD_LIST, null), CardList.class).getData().getCards();
    }

    private static void profile(String token, String name, String company) throws IOException {
        // The job is always set to "经理", and only the name and company vary between users.
        post(token, API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"" + name + "\",\"company\":\"" + company + "\",\"job\":\"经理\"}");
    }
}
