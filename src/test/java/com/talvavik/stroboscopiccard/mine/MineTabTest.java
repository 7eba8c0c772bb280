/*
 * Walks one account through the Mine tab in three states: logged out, signed in but unverified,
 * and with an approved personal verification plus a stored card image. Each backend change
 * (`profile`, `submit`, `review`) is followed by a fresh `signIn`, so the app's local user picks
 * it up. The tab then shows the change after a resume or after a new main screen. `mineTab`
 * selects the tab and idles the main looper before it reads the fragment's view. The final loop
 * pairs each entry view with the screen it must start, by index.
 */
package com.talvavik.stroboscopiccard.mine;

import android.app.Dialog;
import android.view.View;

import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CardBackgroundSettingAcitivity;
import com.talvavik.stroboscopiccard.app.homepager.DisPoseActivity;
import com.talvavik.stroboscopiccard.app.mine.AccountSafetyActivity;
import com.talvavik.stroboscopiccard.app.mine.MineCardCaseActivity;
import com.talvavik.stroboscopiccard.app.mine.MineRewardListActivity;
import com.talvavik.stroboscopiccard.app.mine.MineTemplateActivity;
import com.talvavik.stroboscopiccard.app.mine.RankApproveActivity;
import com.talvavik.stroboscopiccard.app.mine.RewardListActivity;
import com.talvavik.stroboscopiccard.app.mine.TelePhoneActivity;
import com.talvavik.stroboscopiccard.app.mine.UserInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the Mine tab shows the local user and opens every entry, behind login and (rewards) verification. */
public class MineTabTest extends MineBase {

    @Test
    public void mineTabShowsUserAndOpensEntries() throws Exception {
        // `setup()` carries the activity through create, start and resume, so its views exist
        // before any click.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View tab = mineTab(main);
        // Logged out, an entry only raises the login dialog: no screen is started, which the null
        // next activity confirms.
        tab.findViewById(R.id.linear_card_case).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_login));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The first sign-in gives `profile` an account to post for. The second re-reads the user
        // so the local copy carries the new name, job and company.
        signIn("13900040001");
        profile("{\"full_name\":\"林一\",\"job\":\"经理\",\"company\":\"闪卡科技\"}");
        signIn("13900040001");
        // The test relies on the tab reading the local user again on resume; without this the old,
        // empty fields would still show.
        controller.pause().resume();
        assertEquals("林一", text(tab, R.id.tv_name));
        assertEquals("经理", text(tab, R.id.tv_job));
        assertEquals("闪卡科技", text(tab, R.id.tv_company));
        assertEquals("未认证", text(tab, R.id.tv_status));
        // With no card image stored yet, background setting answers with a toast instead of
        // opening its screen.
        tab.findViewById(R.id.linear_bg_setting).performClick();
        assertEquals("请先生成动景名片", ShadowToast.getTextOfLatestToast());
        // Neither verification is 2: rewards ask for verification first.
        tab.findViewById(R.id.linear_reward).performClick();
        Dialog approve = ShadowDialog.getLatestDialog();
        assertTrue(approve.isShowing());
        approve.findViewById(R.id.tv_approve).performClick();
        started(main, RankApproveActivity.class);

        // Personal verification approved and a card image stored: every entry opens its screen.
        submit(0);
        // Approves the personal submission made just above; the tab's existing comment treats 2 as
        // the approved state.
        review(0, 2);
        // Stores the green PNG from `base64()` as the card image, which lets background setting
        // open in the loop below.
        profile("{\"card_img\":\"" + base64() + "\"}");
        signIn("13900040001");
        // A new main screen, so the tab is built from the re-read, verified user.
        main = open(MainActivity.class, null);
        tab = mineTab(main);
        assertEquals("已认证", text(tab, R.id.tv_status));
        // `entries` and `screens` are parallel: `entries[i]` must start `screens[i]`. The header
        // and the edit button both lead to the user info screen. Adding an entry to only one array
        // shifts every later pair or ends in an index error.
        int[] entries = {R.id.linear_card_case, R.id.linear_reward, R.id.linear_model_select, R.id.linear_bg_setting,
                R.id.relative_collect, R.id.relative_user, R.id.relative_message, R.id.iv_news, R.id.iv_header,
                R.id.tv_edit, R.id.relative_login_out};
        Class<?>[] screens = {MineCardCaseActivity.class, MineRewardListActivity.class, MineTemplateActivity.class,
                CardBackgroundSettingAcitivity.class, RewardListActivity.class, RankApproveActivity.class,
                TelePhoneActivity.class, DisPoseActivity.class, UserInfoActivity.class, UserInfoActivity.class,
                AccountSafetyActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tab.findViewById(entries[i]).performClick();
            started(main, screens[i]);
        }
    }

    /**
     * Clicking the radio button alone is not enough: idling the main looper lets the fragment
     * transaction run. Without it the tag lookup finds no fragment, or a fragment without a view.
     */
    private static View mineTab(MainActivity main) {
        main.findViewById(R.id.rb_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("MineFragment").getView();
    }
}
