/*
 * Exercises Main's home tab under Robolectric against the test backend. Each test seeds data with
 * post and signIn as different users, then opens Main and waits for the banner, famous-card list
 * and reward list, which load asynchronously. The tests cover timed banner paging, list order, the
 * screen each reward or link starts, the verification gate in front of the reward form, one-shot
 * friend requests, sharing the card through the share board, and the behaviour of the network
 * receiver and an offline start. home finds the tab's view through the fragment TAG, so Main must
 * be opened before it is used.
 */
package com.talvavik.stroboscopiccard.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.gson.JsonParser;
import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.SelectInfoCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.fragment.NewHomePaperFragment;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.HomeMineRewardDetailActivity;
import com.talvavik.stroboscopiccard.app.mine.RankApproveActivity;
import com.talvavik.stroboscopiccard.app.mine.StroboscopicGroupActivity;
import com.talvavik.stroboscopiccard.app.reward.ReleaseRewardActivity;
import com.talvavik.stroboscopiccard.app.reward.RewardDetailActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.receiver.NetworkReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab of Main (posters, famous cards, rewards, links), sharing my card, and the network receiver. */
public class HomeTabTest extends AppTest {

    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(NewHomePaperFragment.TAG).getView();
    }

    @Test
    public void homeShowsPostersCardsAndRewardsAndOpensEachReward() throws Exception {
        // Two users each release a reward. Only the first sets a name and company, which is what
        // places that user among the famous cards.
        signIn("13980080101");
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"王五\",\"company\":\"动景摄影\"}");
        post(API.Reward.Reward_Release, "{\"title\":\"拍摄门店全景\",\"price\":\"500\",\"type\":\"2\",\"info\":\"三家门店\"}");
        signIn("13980080102");
        post(API.Reward.Reward_Release, "{\"title\":\"设计一张名片\",\"price\":\"80\",\"type\":\"1\",\"info\":\"正反两面\"}");
        // The id comes from data.rewards[0] of the second user's own reward list; the row for that
        // reward must pass this id on.
        String myReward = JsonParser.parseString(post(API.Reward.MINE_Reward, null)).getAsJsonObject()
                .getAsJsonObject("data").getAsJsonArray("rewards").get(0).getAsJsonObject().get("id").getAsString();

        MainActivity main = open(MainActivity.class, null);
        ViewGroup banner = home(main).findViewById(R.id.banner);
        // The banner's first child is the pager and its second is the dot row. Three dots means
        // three posters have loaded.
        ViewPager pager = (ViewPager) banner.getChildAt(0);
        LinearLayout dots = (LinearLayout) banner.getChildAt(1);
        RecyclerView cards = home(main).findViewById(R.id.recyler_foamous);
        RecyclerView rewards = home(main).findViewById(R.id.recyler_reward);
        waitFor(() -> dots.getChildCount() == 3 && cards.getChildCount() > 0 && rewards.getChildCount() > 1, 20000);
        // The banner turns a page every 5 s.
        int page = pager.getCurrentItem();
        // Advancing the main looper's clock by exactly that interval runs one scheduled turn, so
        // the current item grows by 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(page + 1, pager.getCurrentItem());
        // The newest named user first (not me, I have no name), then the newest reward (mine) first.
        assertEquals("王五", text(cards.getChildAt(0), R.id.tv_name));
        assertEquals("动景摄影", text(cards.getChildAt(0), R.id.tv_company));
        View mine = rewards.getChildAt(0);
        View other = rewards.getChildAt(1);
        assertEquals("设计一张名片", text(mine, R.id.tv_title));
        // The row renders the reward's type code as a label and its price with a currency sign,
        // and its counter starts at "0".
        assertEquals("设计", text(mine, R.id.tv_search_type));
        assertEquals("¥80", text(mine, R.id.tv_money));
        assertEquals("0", text(mine, R.id.tv_moods));
        assertEquals("拍摄门店全景", text(other, R.id.tv_title));
        tap(mine);
        // The viewer's own reward opens the owner's detail screen, while another user's reward
        // opens RewardDetailActivity. Both pass the reward id, and the ids must differ.
        assertEquals(myReward, started(main, HomeMineRewardDetailActivity.class).getStringExtra("id"));
        tap(other);
        String otherId = started(main, RewardDetailActivity.class).getStringExtra("id");
        assertTrue(otherId != null && !otherId.equals(myReward));
    }

    @Test
    public void homeLinksOpenTheirScreens() throws Exception {
        signIn("13980080103");
        MainActivity main = open(MainActivity.class, null);
        View home = home(main);
        tap(home.findViewById(R.id.linear_release_card));
        started(main, SelectInfoCardActivity.class);
        tap(home.findViewById(R.id.linear_commit_stroboscopic));
        Intent group = started(main, StroboscopicGroupActivity.class);
        // The home entry marks the group screen with flagjump 1 and ishome 1.
        assertEquals(1, group.getIntExtra("flagjump", 0));
        assertEquals(1, group.getIntExtra("ishome", 0));
        // The device shop link works once the get-pieces answer is in.
        waitFor(() -> {
            // The tap is retried because the link target comes with an asynchronous answer; until
            // that answer is in, tapping starts nothing.
            tap(home.findViewById(R.id.linear_vr));
            return shadowOf(main).peekNextStartedActivity() != null;
        }, 20000);
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(backend.url() + "/files/shop.html", shop.getDataString());

        // Not verified: the approve dialog leads to verification.
        tap(home.findViewById(R.id.linear_reward));
        Dialog approve = ShadowDialog.getLatestDialog();
        assertTrue(approve.isShowing());
        tap(approve.findViewById(R.id.tv_approve));
        started(main, RankApproveActivity.class);
        // Choosing to verify also dismisses the dialog.
        assertTrue(!approve.isShowing());
        // Verified (a personal proof the reviewer approved): straight to the reward form.
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"赵六\",\"company\":\"动景\",\"job\":\"摄影师\"}");
        post(API.Mine.COMMIT_APPROVE, "{\"category\":\"0\",\"type\":\"1\",\"file\":\"aGVsbG8=\"}");
        // Name, company and job are set, a proof is committed and review settles it. The repeated
        // signIn comes before the tap, so the app works from the user's state after the review.
        review(0, 2);
        signIn("13980080103");
        tap(home.findViewById(R.id.linear_reward));
        started(main, ReleaseRewardActivity.class);

        // The "more" links switch Main to the search and reward tabs.
        tap(home.findViewById(R.id.tv_famous_more));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_search)).isChecked());
        tap(home.findViewById(R.id.tv_reward_more));
        assertTrue(((RadioButton) main.findViewById(R.id.rb_name)).isChecked());
    }

    @Test
    public void addFamousCardSendsOneFriendRequest() throws Exception {
        signIn("13980080104");
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"孙七\",\"company\":\"七号工作室\"}");
        signIn("13980080105");
        MainActivity main = open(MainActivity.class, null);
        RecyclerView cards = home(main).findViewById(R.id.recyler_foamous);
        waitFor(() -> cards.getChildCount() > 0, 20000);
        assertEquals("孙七", text(cards.getChildAt(0), R.id.tv_name));
        View add = cards.getChildAt(0).findViewById(R.id.tv_add);
        // The first tap fails while the requester has no name. Once a name is set, the next tap
        // sends the request, and a third tap to the same card is refused as a repeat.
        tap(add);
        toast("请先完善个人信息");
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"周八\"}");
        tap(add);
        toast("发送成功");
        tap(add);
        toast("重复发送请求");
        signIn("13980080104");
        // Back as the card's owner, the pending list includes the requester's name, so only the
        // one successful request counts.
        assertTrue(post(API.Paper.PENDING, null).contains("周八"));
    }

    @Test
    public void shareMyCardNeedsLoginThenHandsThePageOn() throws Exception {
        MainActivity out = open(MainActivity.class, null);
        tap(out, R.id.iv_share);
        // Signed out, the share button opens the login dialog and no share board.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.tv_login) != null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        signIn("13980080106");
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"吴九\"}");
        // The second signIn follows the name update, and the share subject below carries that
        // name.
        signIn("13980080106");
        MainActivity main = open(MainActivity.class, null);
        tap(main, R.id.iv_share);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"微信", "微信朋友圈", "微信收藏", "QQ"}, shadowOf(board).getItems());
        // Item 3 is the QQ entry. The share goes out as a system chooser that wraps an ACTION_SEND
        // intent, whose text ends with the card URL stored on the user.
        shadowOf(board).clickOnItem(3);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("吴九的名片", send.getStringExtra(Intent.EXTRA_SUBJECT));
        String url = User.getInstance().getCard_weixin_url();
        assertTrue(url.startsWith(backend.url()) && url.contains(User.getInstance().getUid()));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineRequestsToastAndStillRunAndMainHearsNetworkChanges() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online network info is saved before it is cleared, so the loop below can restore it.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = open(MainActivity.class, null);
        LinearLayout dots = (LinearLayout) ((ViewGroup) home(main).findViewById(R.id.banner)).getChildAt(1);
        waitFor(() -> dots.getChildCount() == 3, 20000);
        // Even offline the posters still load, and the no-network toast has been shown.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.no_network)));

        List<String> heard = new ArrayList<>();
        NetworkReceiver.OnNetworkListener listener = new NetworkReceiver.OnNetworkListener() {
            @Override
            public void onConnected() {
                heard.add("connected");
            }

            @Override
            public void onDisconnect() {
                heard.add("disconnected");
            }
        };
        NetworkReceiver.getInstance().addOnNetworkListener(listener);
        try {
            // The first broadcast sets the start state (online); then off and on again.
            for (NetworkInfo state : new NetworkInfo[]{online, null, online}) {
                // heard is cleared only before the offline broadcast. Anything heard from the
                // first, start-state broadcast is dropped, so only the off/on pair is compared.
                if (state == null) heard.clear();
                shadowOf(cm).setActiveNetworkInfo(state);
                main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                // Idling runs the receiver's callbacks before the next state is set.
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Arrays.asList("disconnected", "connected"), heard);
        } finally {
            // The listener is removed in finally because NetworkReceiver.getInstance hands out a
            // shared receiver that other tests also reach.
            NetworkReceiver.getInstance().removeOnNetworkListener(listener);
        }
    }
}
