/*
 * Drives the app's launch path through real activities under Robolectric: the guide hands an
 * intent to the splash, the splash's countdown starts MainActivity, and the main screen swaps
 * among four tab fragments looked up by tag. Each step reads the intent the previous screen
 * started and opens the next screen with it. The last two tests check the main screen's back
 * handling: a second back press inside the toast window finishes the screen, and a later one only
 * toasts again.
 */
package com.talvavik.stroboscopiccard;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.app.splash.GuideActivity;
import com.talvavik.stroboscopiccard.app.splash.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: guide (first launch only), splash countdown, then Main with its four tabs. Screens go to target/screens
 * (drawn for real with -Drobolectric.graphicsMode=NATIVE, see README).
 */
public class StartTest extends AppTest {

    /**
     * Guide, splash and main run in order. The second guide open at the end expects the first run
     * to have left the guide as seen, so it forwards straight to the splash.
     */
    @Test
    public void guideOnceThenSplashThenMainTabs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and location are granted before the guide opens, so they are already in place
        // when the splash starts.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        GuideActivity guide = open(GuideActivity.class, null);
        screenshot(guide, "1-guide");
        guide.findViewById(R.id.btn_guide_enter).performClick();
        Intent toSplash = started(guide, SplashActivity.class);
        assertTrue(guide.isFinishing());

        SplashActivity splash = open(SplashActivity.class, toSplash);
        screenshot(splash, "2-splash");
        // The peek leaves the started intent queued, so started on the next line still finds it.
        // waitFor keeps idling the main looper so the countdown's posts run.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 20000);
        Intent toMain = started(splash, MainActivity.class);

        MainActivity main = open(MainActivity.class, toMain);
        assertTrue(fragment(main, "NewHomePaperFragment").isVisible());
        // Waiting for OkGo to go quiet means the home screenshot shows loaded data and no answer
        // lands during the tab clicks.
        waitFor(() -> OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0, 20000);
        screenshot(main, "3-main-home");
        // Tags and buttons pair by index. The home tab comes last, so the loop also checks
        // switching back to the first tab after the others were shown.
        String[] tabs = {"RewardFragment", "SearchFragment", "MineFragment", "NewHomePaperFragment"};
        int[] buttons = {R.id.rb_name, R.id.rb_search, R.id.rb_mine, R.id.rb_papger};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertTrue(tabs[i], fragment(main, tabs[i]).isVisible());
            for (String other : tabs) {
                // findFragmentByTag gives null for a tab never opened yet, so only tabs already
                // added must be hidden.
                if (!other.equals(tabs[i]) && fragment(main, other) != null) assertFalse(other, fragment(main, other).isVisible());
            }
            screenshot(main, "4-main-" + tabs[i]);
        }

        // A later launch skips the guide.
        GuideActivity again = open(GuideActivity.class, null);
        started(again, SplashActivity.class);
        assertTrue(again.isFinishing());
    }

    /**
     * A pause, stop and restart during the countdown asks for permissions again. The test checks
     * that leaving and coming back still starts MainActivity only once.
     */
    @Test
    public void splashLeftAndComeBackToWithinItsCountdownOpensMainOnce() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        controller.pause().stop().restart().start().resume(); // the user switches away and back: asked again
        shadowOf(splash).getNextStartedActivity(); // (the system's permission screen) and answered
        // The answer is delivered straight to the splash with empty arrays.
        splash.onRequestPermissionsResult(10001, new String[0], new int[0]);
        waitFor(splash::isFinishing, 20000);
        // The 2.5 s sleep and the idle give any second countdown time to end and post its own
        // start. started consumes the first intent, so assertNull fails if a duplicate was queued.
        Thread.sleep(2500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        started(splash, MainActivity.class);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        // Opened with no intent. A back press with nothing in the window only shows the toast.
        MainActivity main = open(MainActivity.class, null);
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backAgainAfterTwoSecondsOnlyToasts() {
        MainActivity main = open(MainActivity.class, null);
        main.onBackPressed();
        // Moving the main looper's clock on by 2100 ms passes the 2 s window, so the second press
        // is a first press again: 2 toasts, no finish.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
    }

    /**
     * Tags are the fragment class names used in the tab test, and the result is null for a
     * fragment never added.
     */
    private static Fragment fragment(MainActivity main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
