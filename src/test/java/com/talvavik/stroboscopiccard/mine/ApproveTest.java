/*
 * Drives the verification screens against the backend. The rank screen shows personal (category 0)
 * and company (category 1) status, and tapping a row opens that category's proof screen with a
 * "flag" extra. As asserted, an unverified or unknown status opens flag 0, approved (review status
 * 2) opens flag 1 read-only, and refused (status 3) opens flag 2 editable. A pending proof opens
 * nothing and only toasts. Stored proofs are read back through info(), and their first pixel tells
 * the camera picture from the gallery one.
 */
package com.talvavik.stroboscopiccard.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.ApproveStatusActivity;
import com.talvavik.stroboscopiccard.app.mine.CompanyApproveActivity;
import com.talvavik.stroboscopiccard.app.mine.PersonApproveActivity;
import com.talvavik.stroboscopiccard.app.mine.RankApproveActivity;
import com.talvavik.stroboscopiccard.app.mine.been.ApproveInfo;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 and 5: verification level, personal and company proofs, the reviewer's decision. */
public class ApproveTest extends MineBase {
    /**
     * A profile with name, company and job, which the backend requires before it accepts a
     * personal proof.
     */
    private static final String PROFILE = "{\"full_name\":\"林四\",\"company\":\"闪卡科技\",\"job\":\"经理\"}";

    @Test
    public void rankShowsEachStatusAndOpensTheRightScreen() throws Exception {
        signIn("13900040401");
        profile(PROFILE);
        // Status not known (the backend refuses the token): a tap still opens a new submission.
        String token = SharePrefTool.getInstance("token").getString("token", "");
        // With a token the backend refuses, the status cannot load, yet the personal row must
        // still open a new submission with flag 0; the real token is then put back.
        SharePrefTool.getInstance("token").putString("token", "stale");
        RankApproveActivity rank = rank();
        assertEquals(0, flag(rank, R.id.tv_approve_person, PersonApproveActivity.class));
        SharePrefTool.getInstance("token").putString("token", token);

        submit(0);
        submit(1);
        // Both proofs are submitted, then the company one is refused with status 3, leaving the
        // personal one pending.
        review(1, 3);
        rank = rank();
        assertEquals("认证中", text(rank, R.id.tv_approve_person));
        assertEquals("未通过", text(rank, R.id.tv_approve_company));
        rank.findViewById(R.id.tv_approve_person).performClick();
        assertEquals("正在认证中,请稍后", ShadowToast.getTextOfLatestToast());
        // A pending row only toasts and starts no screen.
        assertNull(shadowOf(rank).getNextStartedActivity());
        assertEquals(2, flag(rank, R.id.tv_approve_company, CompanyApproveActivity.class));

        review(0, 2);
        rank = rank();
        assertEquals("已认证", text(rank, R.id.tv_approve_person));
        assertEquals(1, flag(rank, R.id.tv_approve_person, PersonApproveActivity.class));
        // The User singleton mirrors the backend: personal approved (2), company refused (3).
        assertEquals(2, User.getInstance().getPersonalAuth());
        assertEquals(3, User.getInstance().getCompanyAuth());
    }

    @Test
    public void proofsAreSubmittedPendingThenShownAsReviewed() throws Exception {
        signIn("13900040501");
        RankApproveActivity rank = rank();
        assertEquals("未认证", text(rank, R.id.tv_approve_company));
        rank.findViewById(R.id.tv_approve_person).performClick();
        Intent toPerson = started(rank, PersonApproveActivity.class);
        assertEquals(0, toPerson.getIntExtra("flag", -1));
        // The backend asks for name, company and job first.
        PersonApproveActivity person = personProof(toPerson);
        // Without a profile the backend refuses the proof with a toast, and the screen stays open;
        // the same intent is resubmitted after the profile is set.
        toast("请完善个人信息");
        assertFalse(person.isFinishing());
        profile(PROFILE);
        person = personProof(toPerson);
        waitFor(person::isFinishing, 20000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Robolectric.buildActivity(ApproveStatusActivity.class, started(person, ApproveStatusActivity.class)).setup();
        // Opening the status screen after a successful submission also finishes the rank screen,
        // so a fresh one is opened below.
        assertTrue(rank.isFinishing());

        // Company proof: the opening-permit type, from the camera.
        rank = rank();
        assertEquals("认证中", text(rank, R.id.tv_approve_person));
        rank.findViewById(R.id.tv_approve_company).performClick();
        CompanyApproveActivity company = open(CompanyApproveActivity.class, started(rank, CompanyApproveActivity.class));
        ((RadioButton) company.findViewById(R.id.rb_permission)).setChecked(true);
        company.findViewById(R.id.relative_add_photo).performClick();
        takePhoto(company);
        company.findViewById(R.id.tv_commit).performClick();
        waitFor(company::isFinishing, 20000);
        started(company, ApproveStatusActivity.class);
        // The stored company proof's pixel is red, the camera picture's colour, while the personal
        // proof is blue, from the gallery.
        assertEquals(Color.RED, pixel(info(1).getFile()));

        // Approved: shown read-only with the stored proof. Refused: editable again with the stored type.
        review(0, 2);
        review(1, 3);
        rank = rank();
        rank.findViewById(R.id.tv_approve_person).performClick();
        person = open(PersonApproveActivity.class, started(rank, PersonApproveActivity.class));
        assertEquals(View.INVISIBLE, person.findViewById(R.id.tv_commit).getVisibility());
        RadioButton prove = person.findViewById(R.id.rb_prove);
        // An approved proof hides commit, and its stored type is re-selected once the info loads.
        waitFor(prove::isChecked, 20000);
        assertEquals(Color.BLUE, pixel(info(0).getFile()));
        rank.findViewById(R.id.tv_approve_company).performClick();
        company = open(CompanyApproveActivity.class, started(rank, CompanyApproveActivity.class));
        assertEquals(View.VISIBLE, company.findViewById(R.id.tv_commit).getVisibility());
        RadioButton permission = company.findViewById(R.id.rb_permission);
        // A refused company proof stays editable, with its stored permit type re-selected.
        waitFor(permission::isChecked, 20000);
    }

    /** Opens a personal proof screen, picks the ID-photo type and a gallery picture, and submits. */
    private PersonApproveActivity personProof(Intent intent) throws Exception {
        PersonApproveActivity person = open(PersonApproveActivity.class, intent);
        ((RadioButton) person.findViewById(R.id.rb_prove)).setChecked(true);
        person.findViewById(R.id.relative_add_photo).performClick();
        pickFromGallery(person);
        // The commit result is not awaited here; callers check for a toast or for the screen
        // finishing.
        person.findViewById(R.id.tv_commit).performClick();
        return person;
    }

    private static RankApproveActivity rank() throws Exception {
        RankApproveActivity rank = open(RankApproveActivity.class, null);
        // The dialog shown right after opening is taken as the loading progress, and waiting for
        // it to close means the status texts are filled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing(), 20000);
        return rank;
    }

    /** Taps a status row and returns the flag of the screen it opened (which must open without fault). */
    private static int flag(Activity rank, int row, Class<? extends Activity> screen) {
        rank.findViewById(row).performClick();
        Intent intent = started(rank, screen);
        Robolectric.buildActivity(screen, intent).setup();
        // Building the started screen first proves it opens without fault with that intent before
        // its flag is returned.
        return intent.getExtras().getInt("flag");
    }

    private static ApproveInfo.DataBean info(int category) throws Exception {
        // Fetches the stored proof for one category with the signed-in query and parses it with
        // Gson into ApproveInfo.
        return new Gson().fromJson(http(API.Mine.Approve_info + API.getLoginedBaseBody() + "&category=" + category, null),
                ApproveInfo.class).getData();
    }
}
