/*
 * Exercises the reward screens against the backend: listing and search, detail, sign-up,
 * collecting, publishing, editing and the applicant list. Setup goes through the API: `as` signs
 * in and sets profile fields, `publish` creates a reward and finds its id through `mine`, and
 * `verify` approves personal verification. Each `signIn` switches the current user, so the order
 * of sign-ins and posts decides who owns a reward and who applies. Screens are opened from the
 * intents other screens start, and asynchronous lists are polled with `waitFor` until the adapter
 * count matches. `row` lays a list out so its children can be tapped.
 */
package com.talvavik.stroboscopiccard.reward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.ApplyPersonActivity;
import com.talvavik.stroboscopiccard.app.mine.HomeMineRewardDetailActivity;
import com.talvavik.stroboscopiccard.app.mine.MineRewardDetailActivity;
import com.talvavik.stroboscopiccard.app.mine.MineRewardListActivity;
import com.talvavik.stroboscopiccard.app.mine.RewardEditActivity;
import com.talvavik.stroboscopiccard.app.mine.RewardListActivity;
import com.talvavik.stroboscopiccard.app.reward.ReleaseRewardActivity;
import com.talvavik.stroboscopiccard.app.reward.RewardDetailActivity;
import com.talvavik.stroboscopiccard.app.reward.RewardSuccessAcitivity;
import com.talvavik.stroboscopiccard.app.reward.SignSuccessActivity;
import com.talvavik.stroboscopiccard.app.reward.been.RewardList;
import com.talvavik.stroboscopiccard.global.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rewards: the reward tab, detail, sign-up, collect, publish, my rewards with applicants and edit, against the backend. */
public class RewardTest extends AppTest {
    /**
     * The form requires at least 20 characters; `publishFormChecksEachFieldInTurn` uses the first
     * 19 to trigger the minimum-length toast. The text is embedded raw in JSON, so it must contain
     * no quotes.
     */
    private static final String INFO = "这是一条足够长的悬赏详情，至少二十个字才能发布。";

    @Test
    public void rewardTabListsFiltersAndOpensTheRightDetail() throws Exception {
        signIn("13900090101");
        // Published by the first account, so for the second account this reward belongs to someone
        // else.
        String others = publish("tab9-a");
        String bob = "13900090102";
        as(bob, "\"full_name\":\"乙\",\"company\":\"乙司\",\"job\":\"职员\"");
        String own = publish("tab9-b");
        // The tab is first shown logged out; the user signs in and comes back to it.
        User.logout();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tap(main.findViewById(R.id.rb_name));
        signIn(bob);
        controller.pause().resume();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("RewardFragment");
        RecyclerView list = tab.getView().findViewById(R.id.recycler);
        EditText et = tab.getView().findViewById(R.id.et);
        waitFor(() -> list.getAdapter().getItemCount() > 0, 20000);
        // Keywords act as a search: "tab9-none" matches nothing, while "tab9-" matches both
        // rewards published above.
        et.setText("tab9-none");
        waitFor(() -> list.getAdapter().getItemCount() == 0, 20000);
        et.setText("tab9-");
        waitFor(() -> list.getAdapter().getItemCount() == 2, 20000);
        // The expected order puts the later-published reward first, at index 0.
        assertEquals("tab9-b", text(row(list, 0), R.id.tv_title));
        // The 88.0 price from `publish` is shown with a currency sign as "¥88.0".
        assertEquals("¥88.0", text(row(list, 0), R.id.tv_money));

        // Unverified, the user's own reward refuses with a toast and starts nothing, while another
        // user's reward still opens its detail screen.
        tap(row(list, 0));
        assertEquals("请您完成认证在查看", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(row(list, 1));
        assertEquals(others, started(main, RewardDetailActivity.class).getStringExtra("id"));
        // After verification the same own row opens the owner's detail screen, carrying the
        // reward's id.
        verify(bob);
        tap(row(list, 0));
        assertEquals(own, started(main, MineRewardDetailActivity.class).getStringExtra("id"));
    }

    @Test
    public void detailShowsTheRewardItsApplicantsAndStage() throws Exception {
        as("13900090201", "\"full_name\":\"发布人甲\"");
        String id = publish("detail9");
        as("13900090202", "\"full_name\":\"报名乙\"");
        // The second and third accounts each sign up through the API, so the fourth account sees
        // two applicants.
        post(API.Reward.sign_reward, "{\"id\":\"" + id + "\"}");
        as("13900090203", "\"full_name\":\"报名丙\"");
        post(API.Reward.sign_reward, "{\"id\":\"" + id + "\"}");
        signIn("13900090204");
        RewardDetailActivity detail = detail(id);
        assertEquals("发布人甲", text(detail, R.id.tv_release_name));
        assertEquals("摄影", text(detail, R.id.tv_type));
        assertEquals("¥88.0", text(detail, R.id.tv_price));
        // The detail screen shows popularity 1 at this point.
        assertEquals("1", text(detail, R.id.tv_popularity));
        assertEquals(INFO, text(detail, R.id.tv_detail));
        assertEquals("2人", text(detail, R.id.tv_apply_num));
        // Publish date is shown in the yyyy.MM.dd pattern, which for a reward made during the test
        // is today.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(detail, R.id.tv_time));
        assertEquals("报名乙", text(detail, R.id.tv_name_one));
        assertEquals("报名丙", text(detail, R.id.tv_name_two));
        // With two applicants the second applicant slot is visible and the third is INVISIBLE, so
        // it still takes its space in the layout.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_two).getVisibility());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.linear_three).getVisibility());
        // Drawables are compared by resource id: not collected, the sign-up stage highlighted, the
        // bidding stage not.
        assertEquals(R.mipmap.shouchang_normal, image(detail, R.id.iv_coloect));
        assertEquals(R.mipmap.baomingzhong_select, image(detail, R.id.iv_baomingzhong));
        assertEquals(R.mipmap.jingbiaozhong_normal, image(detail, R.id.iv_jingbiaozhong));
        assertEquals("我要报名", text(detail, R.id.tv_apply));
        assertTrue(detail.findViewById(R.id.tv_apply).isClickable());
    }

    @Test
    public void signUpNeedsANameAndOnlyOnce() throws Exception {
        signIn("13900090301");
        String id = publish("sign9");
        signIn("13900090302");
        RewardDetailActivity detail = detail(id);
        // The applicant has no full name yet, so the first tap only raises a toast asking to
        // complete personal information.
        tap(detail.findViewById(R.id.tv_apply));
        toast("请完善个人信息");
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"丁\"}");
        tap(detail.findViewById(R.id.tv_apply));
        // After the name is posted, the same screen's tap succeeds and the detail screen finishes.
        waitFor(detail::isFinishing, 20000);
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        SignSuccessActivity done = open(SignSuccessActivity.class, started(detail, SignSuccessActivity.class));
        tap(done.findViewById(R.id.tv_commit));
        assertTrue(done.isFinishing());

        // A second sign-up by the same user is refused by the backend with an answer containing
        // "AlreadySigned".
        assertTrue(post(API.Reward.sign_reward, "{\"id\":\"" + id + "\"}").contains("AlreadySigned"));
        RewardDetailActivity again = detail(id);
        // A reopened detail shows the signed state with the button not clickable, and still one
        // applicant.
        assertEquals("已报名", text(again, R.id.tv_apply));
        assertFalse(again.findViewById(R.id.tv_apply).isClickable());
        assertEquals("1人", text(again, R.id.tv_apply_num));
    }

    @Test
    public void collectTogglesAndFillsMyCollection() throws Exception {
        signIn("13900090401");
        String id = publish("collect9");
        signIn("13900090402");
        RewardDetailActivity detail = detail(id);
        tap(detail.findViewById(R.id.iv_coloect));
        toast("收藏成功");
        assertEquals(R.mipmap.collect_select, image(detail, R.id.iv_coloect));

        // The collection list is loaded after the collect call, so the one reward collected above
        // must appear.
        ActivityController<RewardListActivity> controller = Robolectric.buildActivity(RewardListActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter().getItemCount() == 1, 20000);
        assertEquals("collect9", text(row(list, 0), R.id.tv_title));
        tap(row(list, 0));
        assertEquals(id, started(controller.get(), RewardDetailActivity.class).getStringExtra("id"));
        // Typing into the search field filters the list: "nothing" empties it, and an empty query
        // brings the row back.
        type(controller.get(), R.id.et, "nothing");
        waitFor(() -> list.getAdapter().getItemCount() == 0, 20000);
        type(controller.get(), R.id.et, "");
        waitFor(() -> list.getAdapter().getItemCount() == 1, 20000);

        tap(detail.findViewById(R.id.iv_coloect));
        toast("取消收藏成功");
        assertEquals(R.mipmap.shouchang_normal, image(detail, R.id.iv_coloect));
        // Uncollecting does not change the open list by itself; pause/resume makes it reload, and
        // only then is it empty.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 0, 20000);
    }

    @Test
    public void publishFromHomeWithTypeAndPicture() throws Exception {
        String phone = "13900090501";
        as(phone, "\"full_name\":\"戊\",\"company\":\"戊司\",\"job\":\"职员\"");
        // Publishing from the home screen is done by a verified user with a name, company and job.
        verify(phone);
        MainActivity main = open(MainActivity.class, null);
        tap(main.findViewById(R.id.linear_reward));
        ReleaseRewardActivity release = open(ReleaseRewardActivity.class, started(main, ReleaseRewardActivity.class));
        // The type dropdown fills asynchronously; "设计" is the value it shows once loaded, and the
        // saved reward keeps it.
        waitFor(() -> "设计".equals(text(release, R.id.drop_down_list_view)), 20000);
        type(release, R.id.et_title, "release9");
        type(release, R.id.et_money, "66");
        type(release, R.id.et_detail, INFO);
        // The counter shows typed length over 200, e.g. 26/200 for a 26-character detail.
        assertEquals(INFO.length() + "/200", text(release, R.id.tv_num));
        tap(release.findViewById(R.id.relative_reward_photo));
        pickFromGallery(release, png(cached("reward.png"), Color.BLUE));
        tap(release.findViewById(R.id.tv_commit));
        waitFor(release::isFinishing, 20000);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        Intent success = started(release, RewardSuccessAcitivity.class);
        // From the release screen the success page gets jumpflag 1, labels its button as the
        // reward list, and leads to the main screen with extra "jumpFlag" 1. The two keys differ
        // in case and must be kept as they are.
        assertEquals(1, success.getIntExtra("jumpflag", 0));
        RewardSuccessAcitivity done = open(RewardSuccessAcitivity.class, success);
        assertEquals("悬赏列表", text(done, R.id.tv_commit));
        tap(done.findViewById(R.id.tv_commit));
        assertEquals(1, started(done, MainActivity.class).getIntExtra("jumpFlag", 0));

        RewardList.DataBean.RewardsBean saved = mine("release9").get(0);
        assertEquals("设计", saved.getType());
        // A price typed as "66" is stored as "66.0", and a new reward starts in the sign-up stage.
        assertEquals("66.0", saved.getPrice());
        assertEquals("报名中", saved.getStatus());
        assertNotNull(saved.getThumb());
    }

    @Test
    public void publishFormChecksEachFieldInTurn() throws Exception {
        signIn("13900090601");
        ReleaseRewardActivity release = open(ReleaseRewardActivity.class, null);
        waitFor(() -> "设计".equals(text(release, R.id.drop_down_list_view)), 20000);
        int[] fields = {R.id.et_title, R.id.et_money, R.id.et_detail};
        String[] values = {"form9", "5", INFO.substring(0, 19)};
        String[] toasts = {"请填写标题", "请填写价格", "请填写详情", "详情最少要填写20字"};
        // There are four toasts but only three fields. Each pass taps submit, checks the toast,
        // then fills the next field. Pass 0 gives the title toast and fills the title, pass 1 the
        // price toast and fills "5", and pass 2 the detail toast and fills 19 characters. Pass 3
        // only taps and gets the 20-character minimum toast.
        for (int i = 0; i < toasts.length; i++) {
            tap(release.findViewById(R.id.tv_commit));
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            if (i < fields.length) type(release, fields[i], values[i]);
        }
        // A point alone is no price either.
        type(release, R.id.et_detail, INFO);
        type(release, R.id.et_money, ".");
        tap(release.findViewById(R.id.tv_commit));
        assertEquals("请填写价格", ShadowToast.getTextOfLatestToast());
        assertFalse(release.isFinishing());
        // None of the refused submits may have created a reward.
        assertTrue(mine("form9").isEmpty());
    }

    @Test
    public void myRewardsApplicantsAndEdit() throws Exception {
        String owner = "13900090701";
        as(owner, "\"full_name\":\"己\"");
        String id = publish("mine9");
        // The applicant's job, company and email are set so the applicant list can show them.
        as("13900090702", "\"full_name\":\"报名庚\",\"job\":\"摄影师\",\"company\":\"庚司\",\"phone\":\"13900090702\",\"email\":\"g@example.com\"");
        post(API.Reward.sign_reward, "{\"id\":\"" + id + "\"}");
        signIn(owner);

        MineRewardListActivity mineList = open(MineRewardListActivity.class, null);
        RecyclerView rewards = mineList.findViewById(R.id.recycler);
        waitFor(() -> rewards.getAdapter().getItemCount() == 1, 20000);
        tap(row(rewards, 0));
        MineRewardDetailActivity detail = open(MineRewardDetailActivity.class, started(mineList, MineRewardDetailActivity.class));
        waitFor(() -> "mine9".equals(text(detail, R.id.tv_iv_title)), 20000);
        assertEquals("1人", text(detail, R.id.tv_apply_num));
        assertEquals("报名庚", text(detail, R.id.tv_name_one));

        // Tapping the applicant count opens the applicant list for this reward.
        tap(detail.findViewById(R.id.tv_apply_num));
        ApplyPersonActivity applicants = open(ApplyPersonActivity.class, started(detail, ApplyPersonActivity.class));
        RecyclerView people = applicants.findViewById(R.id.recycler);
        waitFor(() -> people.getAdapter().getItemCount() == 1, 20000);
        View person = row(people, 0);
        assertEquals("摄影师", text(person, R.id.tv_job));
        assertEquals("庚司", text(person, R.id.tv_company));
        assertEquals("g@example.com", text(person, R.id.tv_email));
        type(applicants, R.id.et, "nobody");
        waitFor(() -> people.getAdapter().getItemCount() == 0, 20000);
        type(applicants, R.id.et, "庚");
        waitFor(() -> people.getAdapter().getItemCount() == 1, 20000);

        tap(detail.findViewById(R.id.tv_edit));
        RewardEditActivity edit = open(RewardEditActivity.class, started(detail, RewardEditActivity.class));
        // The edit screen shows the bidding stage, and the type dropdown settles on "摄影", the type
        // 2 used by `publish`.
        assertEquals("竞标中", text(edit, R.id.tv_setting));
        waitFor(() -> "摄影".equals(text(edit, R.id.drop_down_list_view)), 20000);
        // Builds exactly 200 characters; typing that many raises the at-most-200 toast.
        StringBuilder full = new StringBuilder();
        while (full.length() < 200) full.append("字");
        type(edit, R.id.et_detail, full);
        assertEquals("最多输入200字", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_detail, INFO);
        type(edit, R.id.et_title, "mine9-edited");
        // Toggling the checkbox before submit is followed by the reward moving to the bidding
        // stage, as the last two assertions check.
        tap(edit.findViewById(R.id.cb));
        tap(edit.findViewById(R.id.tv_commit));
        waitFor(edit::isFinishing, 20000);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Intent success = started(edit, RewardSuccessAcitivity.class);
        // From the edit screen the success page gets jumpflag 2 and finishes the owner's detail
        // screen. Its button reads "返回" and only closes the page.
        assertEquals(2, success.getIntExtra("jumpflag", 0));
        RewardSuccessAcitivity done = open(RewardSuccessAcitivity.class, success);
        assertTrue(detail.isFinishing());
        assertEquals("返回", text(done, R.id.tv_commit));
        tap(done.findViewById(R.id.tv_commit));
        assertTrue(done.isFinishing());

        // A different detail screen, opened by id only, must show the edited title and the bidding
        // stage highlighted.
        HomeMineRewardDetailActivity home = open(HomeMineRewardDetailActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> "mine9-edited".equals(text(home, R.id.tv_iv_title)), 20000);
        assertEquals(R.mipmap.jingbiaozhong_select, image(home, R.id.iv_jingbiaozhong));
        assertEquals("竞标中", mine("mine9").get(0).getStatus());
    }

    // ---- helpers ----

    /** Signs in and sets these profile fields (JSON members). */
    private static void as(String phone, String profile) throws IOException {
        // The profile string is bare JSON members; this wraps it in braces, so callers pass e.g.
        // "\"full_name\":\"…\"".
        signIn(phone);
        post(API.Paper.UPDATE_USER_INFO, "{" + profile + "}");
    }

    /** The signed-in user's personal verification submitted and approved by the reviewer, then read again by the app. */
    private static void verify(String phone) throws IOException {
        // Submits a personal verification (category 0) with a fixed file and has the reviewer
        // approve it with `review(0, 2)`. Signing in again re-reads the user, so the local
        // personal-auth value becomes 2.
        post(API.Mine.COMMIT_APPROVE, "{\"file\":\"iVBORw0KGgo=\",\"type\":\"1\",\"category\":\"0\"}");
        review(0, 2);
        signIn(phone);
        assertEquals(2, User.getInstance().getPersonalAuth());
    }

    /** Publishes as the signed-in user through the API (type 2 = 摄影) and returns the new reward's id. */
    private static String publish(String title) throws IOException {
        // Price is sent as a number and type as the string "2". The id is taken from the first
        // `mine` match for the title, so titles must not be prefixes of others the same user owns.
        post(API.Reward.Reward_Release, "{\"title\":\"" + title + "\",\"price\":88.0,\"type\":\"2\",\"info\":\"" + INFO + "\"}");
        return mine(title).get(0).getId();
    }

    /** The signed-in user's own rewards matching the keywords. */
    private static List<RewardList.DataBean.RewardsBean> mine(String keywords) throws IOException {
        // The login base body and the keywords are appended to the URL as they stand, so keywords
        // are used unencoded.
        String answer = http(API.Reward.MINE_Reward + API.getLoginedBaseBody() + "&keywords=" + keywords, null);
        return new Gson().fromJson(answer, RewardList.class).getData().getRewards();
    }

    private static RewardDetailActivity detail(String id) throws Exception {
        // Waits until the title is filled, i.e. the detail has loaded, before callers read other
        // fields.
        RewardDetailActivity detail = open(RewardDetailActivity.class, new Intent().putExtra("id", id));
        waitFor(() -> !text(detail, R.id.tv_iv_title).isEmpty(), 20000);
        return detail;
    }

    /** Row i of a list, laid out so that it can be tapped. */
    private static View row(RecyclerView list, int i) {
        // A RecyclerView in a test has no size until measured; an exact 480 by 2000 layout creates
        // the child views. Only rows that fit in that height exist, and `getChildAt` returns null
        // beyond them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    private static int image(Activity activity, int id) {
        // Reads the resource id the ImageView's drawable was created from, so tests compare
        // drawables by resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
