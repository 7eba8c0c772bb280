package com.talvavik.stroboscopiccard.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.global.API;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account screens: SMS codes, password login, registration. */
abstract class AccountTestBase extends AppTest {

    /** Screens whose send button counts down. */
    private final List<Activity> counting = new ArrayList<>();

    /** The user leaves these screens at the test's end, which stops their countdowns. */
    @After
    public void leaveCountdowns() {
        for (Activity a : counting) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        }
    }

    /** Taps the screen's send-code button and reads the code from the phone's SMS inbox. */
    String sendCode(Activity a, int button, String phone, String scenario) throws Exception {
        counting.add(a);
        tap(a, button);
        toast("验证码已发送");
        return backend.smsCode(phone, scenario);
    }

    /** The screen opened, then left for another app (e.g. to read the SMS) and come back to. */
    static <T extends Activity> T reopened(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().pause().resume().get();
    }

    /** The send button counts down after a code is sent. */
    static void countingDown(Activity a, int button) throws Exception {
        TextView send = a.findViewById(button);
        waitFor(() -> send.getText().toString().matches("5\\ds"), 20000);
    }

    static String wrong(String code) {
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    /** The login screen on its user name + password tab, filled and tapped. */
    LoginActivity passwordLogin(String username, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        ((ViewPager) login.findViewById(R.id.viewpager)).setCurrentItem(1);
        type(login, R.id.login_et_phone, username);
        type(login, R.id.login_et_passwoord, password);
        tap(login, R.id.tv_login);
        return login;
    }

    /** The login screen reads USER_INFO 2 s after the token comes (Handler.postDelayed), then closes. */
    static void loggedIn(Activity login) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return login.isFinishing();
        }, 20000);
    }

    static void register(String username, String phone, String password) throws IOException {
        http(API.Register_and_Login.SEND_CODE + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"scenarios\":\"register\"}");
        http(API.Register_and_Login.REGISTER + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"username\":\"" + username
                + "\",\"password\":\"" + password + "\",\"repassword\":\"" + password
                + "\",\"smsCode\":\"" + backend.smsCode(phone, "register") + "\"}");
    }
}
