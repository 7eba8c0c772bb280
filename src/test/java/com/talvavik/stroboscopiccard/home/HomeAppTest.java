package com.talvavik.stroboscopiccard.home;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.talvavik.stroboscopiccard.AppTest;

import org.junit.After;
import org.junit.Before;

import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static org.robolectric.Shadows.shadowOf;

/** setOnClickSolveShake drops a second click within 1.5 s (RxJava time): the tests move that clock on before each tap. */
public abstract class HomeAppTest extends AppTest {
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void clock() {
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    }

    @After
    public void resetClock() {
        RxJavaPlugins.reset();
    }

    void tap(Activity activity, int id) {
        tap(activity.findViewById(id));
    }

    void tap(View view) {
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
