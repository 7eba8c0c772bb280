package com.talvavik.stroboscopiccard.account;

import android.app.Dialog;
import android.content.Intent;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.BindPhoneActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.app.mine.ChangePhoneActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The backend rules the account jobs rest on. Phones 1390302xxxx. */
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void badSignIsRefusedWith400AndTheBodyReachesOnError() throws Exception {
        String[] got = new String[2];
        HttpRequest.post(API.Register_and_Login.SEND_CODE + "?sign=0&timestamp=1", null, null,
                "{\"phone\":\"13903020101\",\"scenarios\":\"login\"}", new HttpStringCallback() {
                    @Override
                    public void onSuccess(String s, Response response) {
                        got[0] = s;
                    }

                    @Override
                    public void onError(Exception e, String errorMsg, Response response) {
                        got[1] = errorMsg;
                    }
                });
        waitFor(() -> got[0] != null || got[1] != null, 20000);
        assertNull(got[0]);
        assertEquals(400, ErrorMessage.getClass(got[1]).getCode());
        assertEquals("SignError", ErrorMessage.getClass(got[1]).getMessage());
        assertNull(backend.smsCode("13903020101", "login"));

        // Logged in, the sign must cover the token too.
        String token = signIn("13903020102");
        assertTrue(http(API.Register_and_Login.USER_INFO + API.getBaseBody() + "&token=" + token, null).contains("SignError"));
        assertTrue(post(API.Register_and_Login.USER_INFO, null).contains("\"code\":200"));
    }

    @Test
    public void expiredSmsCodeShowsTheTimeoutToast() throws Exception {
        String phone = "13903020201";
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.phone_et_number, phone);
        type(login, R.id.phone_et_authcode, sendCode(login, R.id.phone_tv_sendcode, phone, "login"));
        backend.ageSms(phone, "login", -1);
        tap(login, R.id.tv_login);
        toast("短信验证码超时");

        Intent toBind = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("openid", "acct-rules-openid").putExtra("sex", "").putExtra("threelogintype", 1);
        BindPhoneActivity bind = open(BindPhoneActivity.class, toBind);
        type(bind, R.id.phone_et_number, phone);
        type(bind, R.id.phone_et_authcode, sendCode(bind, R.id.phone_tv_sendcode, phone, "login"));
        backend.ageSms(phone, "login", -1);
        tap(bind, R.id.tv_bind);
        toast("验证码超时");
        assertFalse(bind.isFinishing());
    }

    @Test
    public void replacedTokenAnswers504AndTheScreenShowsTheSameDeviceDialog() throws Exception {
        String phone = "13903020301";
        signIn(phone);
        // The same account logs in on another device: this one's token is replaced.
        http(API.Register_and_Login.SEND_CODE + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"scenarios\":\"login\"}");
        http(API.Register_and_Login.QUICK_LOGIN + API.getBaseBody(),
                "{\"phone\":\"" + phone + "\",\"smsCode\":\"" + backend.smsCode(phone, "login") + "\"}");

        ChangePhoneActivity change = open(ChangePhoneActivity.class, null);
        type(change, R.id.forget_et_number, "13903020302");
        type(change, R.id.forget_et_code, sendCode(change, R.id.forget_tv_sendcode, "13903020302", "change"));
        tap(change, R.id.forget_tv_next);
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog sameDevice = ShadowDialog.getLatestDialog();
        assertTrue(sameDevice.isShowing());
        assertFalse(change.isFinishing());
        sameDevice.findViewById(R.id.tv_login).performClick();
        started(change, LoginActivity.class);
    }
}
