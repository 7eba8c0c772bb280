package com.talvavik.stroboscopiccard.account;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.talvavik.stroboscopiccard.AppTest;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.global.API;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers for the account screens: typing, taps, toasts, SMS codes. */
abstract class AccountTestBase extends AppTest {

    static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Waits for this toast, then forgets the toasts so far. */
    static void toast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
        ShadowToast.reset();
    }

    /** Taps the screen's send-code button and reads the code from the phone's SMS inbox. */
    static String sendCode(Activity a, int button, String phone, String scenario) throws Exception {
        click(a, button);
        toast("验证码已发送");
        return backend.smsCode(phone, scenario);
    }

    static String wrong(String code) {
        return code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10);
    }

    /** The login screen on its user name + password tab, filled and tapped. */
    static LoginActivity passwordLogin(String username, String password) {
        LoginActivity login = open(LoginActivity.class);
        ((ViewPager) login.findViewById(R.id.viewpager)).setCurrentItem(1);
        type(login, R.id.login_et_phone, username);
        type(login, R.id.login_et_passwoord, password);
        click(login, R.id.tv_login);
        return login;
    }

    /** The login screen reads USER_INFO 2 s after the token comes (Handler.postDelayed), then closes. */
    static void loggedIn(Activity login) throws Exception {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return login.isFinishing();
        }, 10000);
    }

    static void register(String username, String phone, String password) throws IOException {
        http(API.Register_and_Login.SEND_CODE + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"scenarios\":\"register\"}");
        http(API.Register_and_Login.REGISTER + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"username\":\"" + username
                + "\",\"password\":\"" + password + "\",\"repassword\":\"" + password
                + "\",\"smsCode\":\"" + backend.smsCode(phone, "register") + "\"}");
    }
}
