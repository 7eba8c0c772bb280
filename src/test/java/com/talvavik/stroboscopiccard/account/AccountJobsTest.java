/*
 * Runs the account jobs end to end through their activities: register, SMS or password login,
 * third-party sign-in with phone binding, forgotten password, token renewal on restart, and the
 * account safety screen. Each test types into the screen's fields, taps, and then waits for the
 * expected toast, a finishing screen or the next started intent. The base class helpers (sendCode,
 * countingDown, reopened, register, passwordLogin, loggedIn) are shared across the tests. Direct
 * http calls then check that the backend holds the result. Each test uses its own phone numbers,
 * because the backend is static and shared by every test in the run.
 */
package com.talvavik.stroboscopiccard.account;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.BindPhoneActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.ForgetPasswordActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.RegisterActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.SetingPassWordActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.AccountSafetyActivity;
import com.talvavik.stroboscopiccard.app.mine.ChangePhoneActivity;
import com.talvavik.stroboscopiccard.app.mine.MineChangePasswordActivity;
import com.talvavik.stroboscopiccard.app.mine.MineSettingPassWord;
import com.talvavik.stroboscopiccard.app.splash.SplashActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The account jobs through their screens against the replacement backend. Phones 1390301xxxx. */
public class AccountJobsTest extends AccountTestBase {

    /**
     * Opens a fresh RegisterActivity for every attempt, so no text or state from an earlier failed
     * try carries over. The password goes into both password fields, and the activity is returned
     * so the caller can wait on its finishing.
     */
    private RegisterActivity registerForm(String username, String phone, String code, String password) {
        RegisterActivity reg = open(RegisterActivity.class, null);
        type(reg, R.id.register_et_username, username);
        type(reg, R.id.register_et_phone, phone);
        type(reg, R.id.register_et_authcode, code);
        type(reg, R.id.register_et_password, password);
        type(reg, R.id.register_et_again_password, password);
        tap(reg, R.id.register_tv_register);
        return reg;
    }

    /**
     * The attempts run in order: wrong code, bad password format, success, then the same username
     * again. Each failure must toast before the next form opens, because toast resets the toast
     * record.
     */
    @Test
    public void register() throws Exception {
        String phone = "13903010101";
        RegisterActivity first = reopened(RegisterActivity.class, null);
        type(first, R.id.register_et_phone, phone);
        String code = sendCode(first, R.id.register_tv_sendcode, phone, "register");
        countingDown(first, R.id.register_tv_sendcode);
        registerForm("acct_reg", phone, wrong(code), "abc123");
        toast("短信验证码错误");
        // The only change from the successful call further down is the hyphen, so "abc-123" fails
        // the format rule while "abc123" passes it.
        registerForm("acct_reg", phone, code, "abc-123");
        toast("密码格式错误");
        RegisterActivity done = registerForm("acct_reg", phone, code, "abc123");
        waitFor(done::isFinishing, 20000);
        // The second phone is paired with the first phone's code, yet the username toast is
        // expected.
        registerForm("acct_reg", "13903010102", code, "abc123");
        toast("用户名已存在");
        // Logs in at the backend with username and password, bypassing the screens, to prove the
        // account was stored with that password.
        assertTrue(http(API.Register_and_Login.USERNAME_LOGIN + API.getBaseBody(),
                "{\"username\":\"acct_reg\",\"password\":\"abc123\"}").contains("\"token\""));
    }

    @Test
    public void logInWithSmsCodeOrPassword() throws Exception {
        String phone = "13903010201";
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.phone_et_number, phone);
        String code = sendCode(login, R.id.phone_tv_sendcode, phone, "login");
        type(login, R.id.phone_et_authcode, wrong(code));
        tap(login, R.id.tv_login);
        toast("短信验证码错误");
        // A new login screen after the failure, so the successful attempt starts from a clean
        // form.
        login = open(LoginActivity.class, null);
        type(login, R.id.phone_et_number, phone);
        type(login, R.id.phone_et_authcode, code);
        tap(login, R.id.tv_login);
        loggedIn(login);
        assertTrue(User.getInstance().isLogined());
        assertEquals(phone, User.getInstance().getPhone());
        // expiration_time is kept in seconds, hence the comparison with currentTimeMillis / 1000.
        // For example, a stored 1700003600 against a now of 1700000000 passes.
        assertTrue(SharePrefTool.getInstance("expiration_time").getLong("expiration_time", 0) > System.currentTimeMillis() / 1000);

        register("acct_login", "13903010202", "abc123");
        passwordLogin("acct_login", "abc124");
        toast("用户名密码错误");
        // An unknown username gets the same toast as a wrong password.
        passwordLogin("13903010299", "abc123");
        toast("用户名密码错误");
        login = passwordLogin("acct_login", "abc123");
        loggedIn(login);
        assertEquals("13903010202", User.getInstance().getPhone());
        // The token in User must be the one written to the "token" preference, which post reads
        // for signed-in requests.
        assertEquals(User.getInstance().getToken(), SharePrefTool.getInstance("token").getString("token", ""));
    }

    /**
     * The first WeChat tap finds no bound account: it toasts and starts BindPhoneActivity with
     * threelogintype 1. Binding finishes both screens, the second WeChat tap logs straight in, and
     * QQ is told apart by threelogintype 2.
     */
    @Test
    public void thirdPartySignInBindsAPhoneOnceThenLogsStraightIn() throws Exception {
        String phone = "13903010301";
        String avatar = backend.url() + "/files/avatar.png";
        LoginActivity login = open(LoginActivity.class, null);
        tap(login, R.id.iv_weixin);
        toast("未注册，需绑定手机号");
        Intent toBind = started(login, BindPhoneActivity.class);
        assertEquals(1, toBind.getIntExtra("threelogintype", 0));
        toBind.putExtra("headimgurl", avatar); // the avatar a real WeChat profile hands on (the stand-in has none)
        BindPhoneActivity bind = reopened(BindPhoneActivity.class, toBind);
        type(bind, R.id.phone_et_number, phone);
        type(bind, R.id.phone_et_authcode, sendCode(bind, R.id.phone_tv_sendcode, phone, "login"));
        countingDown(bind, R.id.phone_tv_sendcode);
        tap(bind, R.id.tv_bind);
        // Binding must close the login screen that started it as well as itself.
        waitFor(() -> bind.isFinishing() && login.isFinishing(), 20000);
        assertEquals(phone, User.getInstance().getPhone());
        assertEquals(avatar, User.getInstance().getHead_portrait());

        // logout clears only the local user. The binding stays on the backend, so the next WeChat
        // tap logs in without binding.
        User.logout();
        LoginActivity again = open(LoginActivity.class, null);
        tap(again, R.id.iv_weixin);
        loggedIn(again);
        assertEquals(phone, User.getInstance().getPhone());

        LoginActivity qq = open(LoginActivity.class, null);
        tap(qq, R.id.iv_qq);
        toast("未注册，需绑定手机号");
        assertEquals(2, started(qq, BindPhoneActivity.class).getIntExtra("threelogintype", 0));
    }

    /**
     * The old password is set by register, and the reset goes through the forget screen and
     * SetingPassWordActivity. Logging in with the new password proves the backend changed it.
     */
    @Test
    public void forgotPasswordThenLogInWithTheNewOne() throws Exception {
        String phone = "13903010401";
        register("acct_forget", phone, "old123");
        ForgetPasswordActivity forget = reopened(ForgetPasswordActivity.class, null);
        type(forget, R.id.forget_et_number, phone);
        type(forget, R.id.forget_et_code, sendCode(forget, R.id.forget_tv_sendcode, phone, "forget"));
        countingDown(forget, R.id.forget_tv_sendcode);
        tap(forget, R.id.forget_tv_next);
        // The intent started by the forget screen carries its data on to SetingPassWordActivity.
        SetingPassWordActivity set = open(SetingPassWordActivity.class, started(forget, SetingPassWordActivity.class));
        type(set, R.id.setting_et_password, "new123");
        type(set, R.id.setting_et_again_password, "new123");
        tap(set, R.id.setting_tv_commit);
        toast("设置新密码成功,请登录");
        // Committing the new password must finish both the set-password screen and the forget
        // screen behind it.
        waitFor(() -> set.isFinishing() && forget.isFinishing(), 20000);
        loggedIn(passwordLogin("acct_forget", "new123"));
        assertEquals(phone, User.getInstance().getPhone());
    }

    @Test
    public void restartRefreshesUserInfoAndAnExpiringOrExpiredToken() throws Exception {
        signIn("13903010501");
        long now = System.currentTimeMillis() / 1000;
        // Clearing card_weixin_url lets the wait below tell that user info was read again. An
        // expiry 10 s out counts as expiring: with now = 1000 it is 1010, and the wait needs more
        // than 4600.
        User.getInstance().setCard_weixin_url(null);
        User.getInstance().setExpires_in(now + 10);
        User.setupLocalUser();
        open(SplashActivity.class, null);
        waitFor(() -> User.getInstance().getCard_weixin_url() != null && User.getInstance().getExpires_in() > now + 3600, 20000);
        assertTrue(SharePrefTool.getInstance("expiration_time").getLong("expiration_time", 0) > now + 3600);
        assertTrue(User.getInstance().isLogined());
        // The renewed token is the one stored, since post signs with it and the backend answers
        // 200.
        assertTrue(post(API.Register_and_Login.USER_INFO, null).contains("\"code\":200"));

        // Opened again a week later: the token expired an hour ago and is renewed all the same.
        backend.expiry.put(User.getInstance().getToken(), now - 3600);
        // The local expiry matches the backend's, an hour in the past, so the splash sees an
        // already expired token.
        User.getInstance().setExpires_in(now - 3600);
        User.setupLocalUser();
        open(SplashActivity.class, null);
        waitFor(() -> User.getInstance().getExpires_in() > now + 3600, 20000);
        assertTrue(SharePrefTool.getInstance("expiration_time").getLong("expiration_time", 0) > now + 3600);
        assertTrue(User.getInstance().isLogined());
        assertTrue(post(API.Register_and_Login.USER_INFO, null).contains("\"code\":200"));
    }

    /**
     * Covers setting and changing the password, changing the phone, clearing the cache and logging
     * out from one AccountSafetyActivity. The password label is read again after a pause/resume.
     */
    @Test
    public void accountSafety() throws Exception {
        String token = signIn("13903010601"); // an account made by SMS: no password yet
        ActivityController<AccountSafetyActivity> controller = Robolectric.buildActivity(AccountSafetyActivity.class).setup();
        AccountSafetyActivity safety = controller.get();
        TextView password = safety.findViewById(R.id.tv_change_password);
        // An SMS-made account shows the set-password label, and that click opens
        // MineSettingPassWord.
        assertEquals("设置密码", password.getText().toString());
        password.performClick();
        MineSettingPassWord first = open(MineSettingPassWord.class, started(safety, MineSettingPassWord.class));
        type(first, R.id.setting_et_password, "pass11");
        type(first, R.id.setting_et_again_password, "pass11");
        tap(first, R.id.setting_tv_commit);
        toast("设置密码成功");
        assertTrue(first.isFinishing());

        // The label switches to the change-password text only after pause and resume, so the
        // screen re-reads the account there.
        controller.pause().resume();
        assertEquals("修改密码", password.getText().toString());
        password.performClick();
        Intent toChange = started(safety, MineChangePasswordActivity.class);
        // The same intent is opened twice: first with the wrong old password, which must be
        // refused, then with pass11, which succeeds.
        for (String old : new String[]{"pass12", "pass11"}) {
            MineChangePasswordActivity change = open(MineChangePasswordActivity.class, toChange);
            type(change, R.id.setting_et_former_password, old);
            type(change, R.id.setting_et_password, "pass22");
            type(change, R.id.setting_et_again_password, "pass22");
            tap(change, R.id.setting_tv_commit);
            toast(old.equals("pass11") ? "设置新密码成功" : "原密码有误");
        }

        tap(safety, R.id.tv_change_phone);
        ChangePhoneActivity phone = reopened(ChangePhoneActivity.class, started(safety, ChangePhoneActivity.class));
        type(phone, R.id.forget_et_number, "13903010602");
        type(phone, R.id.forget_et_code, sendCode(phone, R.id.forget_tv_sendcode, "13903010602", "change"));
        countingDown(phone, R.id.forget_tv_sendcode);
        tap(phone, R.id.forget_tv_next);
        toast("更换电话号成功");
        assertTrue(phone.isFinishing());

        // A file made in the cache dir gives the clear-cache tap something visible to delete.
        File cached = new File(safety.getCacheDir(), "cached.tmp");
        assertTrue(cached.createNewFile());
        tap(safety, R.id.tv_clear_cache);
        toast("清除缓存完毕");
        assertFalse(cached.exists());

        tap(safety, R.id.tv_log_out);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.tv_login_out).performClick();
        waitFor(safety::isFinishing, 20000);
        started(safety, LoginActivity.class);
        assertFalse(User.getInstance().isLogined());
        // The pre-logout token is put back into prefs so post signs with it. The 401 shows the
        // backend dropped it on logout.
        SharePrefTool.getInstance("token").putString("token", token);
        assertTrue(post(API.Register_and_Login.USER_INFO, null).contains("\"code\":401"));
        // The new password and the new phone sign in.
        assertTrue(http(API.Register_and_Login.USERNAME_LOGIN + API.getBaseBody(),
                "{\"username\":\"13903010602\",\"password\":\"pass22\"}").contains("\"token\""));
    }
}
