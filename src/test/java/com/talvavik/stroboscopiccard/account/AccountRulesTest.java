/*
 * Checks backend rules that the account screens depend on: request signing, SMS code expiry, URL
 * encoding of GET parameters, a failing USER_INFO after login, and a token replaced by a login
 * elsewhere. Some tests call HttpRequest directly with an HttpStringCallback, store the outcome in
 * an array, and let waitFor idle the main looper until it fills. Others drive LoginActivity,
 * BindPhoneActivity or ChangePhoneActivity and use press with stepUntil where a progress dialog
 * keeps the looper from idling.
 */
package com.talvavik.stroboscopiccard.account;

import android.app.Dialog;
import android.content.Intent;

import com.lzy.okgo.OkGo;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.BindPhoneActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.ChangePhoneActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The backend rules the account jobs rest on. Phones 1390302xxxx. */
public class AccountRulesTest extends AccountTestBase {

    @Test
    public void badSignIsRefusedWith400AndTheBodyReachesOnError() throws Exception {
        // got[0] holds the success body and got[1] the error message. An array lets the anonymous
        // callback write them, and only one slot is expected to be set.
        String[] got = new String[2];
        // A fixed sign and timestamp go in place of API.getBaseBody(), so the signature check
        // fails.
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
        // ErrorMessage.getClass parses the error text that reached onError back into its code and
        // message.
        assertEquals(400, ErrorMessage.getClass(got[1]).getCode());
        assertEquals("SignError", ErrorMessage.getClass(got[1]).getMessage());
        // No SMS code is recorded for the phone, so the refused request had no effect.
        assertNull(backend.smsCode("13903020101", "login"));

        // Logged in, the sign must cover the token too.
        String token = signIn("13903020102");
        // The base body is signed without the token, so appending the token breaks the sign.
        // getLoginedBaseBody, used by post, includes it and passes.
        assertTrue(http(API.Register_and_Login.USER_INFO + API.getBaseBody() + "&token=" + token, null).contains("SignError"));
        assertTrue(post(API.Register_and_Login.USER_INFO, null).contains("\"code\":200"));
    }

    @Test
    public void expiredSmsCodeShowsTheTimeoutToast() throws Exception {
        String phone = "13903020201";
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.phone_et_number, phone);
        type(login, R.id.phone_et_authcode, sendCode(login, R.id.phone_tv_sendcode, phone, "login"));
        // After ageSms the tap on login must answer with the timeout toast, not the wrong-code
        // one.
        backend.ageSms(phone, "login", -1);
        tap(login, R.id.tv_login);
        toast("短信验证码超时");

        Intent toBind = new Intent(RuntimeEnvironment.getApplication(), BindPhoneActivity.class)
                .putExtra("openid", "acct-rules-openid").putExtra("threelogintype", 1); // a profile without sex
        BindPhoneActivity bind = open(BindPhoneActivity.class, toBind);
        type(bind, R.id.phone_et_number, phone);
        type(bind, R.id.phone_et_authcode, sendCode(bind, R.id.phone_tv_sendcode, phone, "login"));
        backend.ageSms(phone, "login", -1);
        // The bind screen's progress keeps the main looper busy, so press skips the idle and
        // stepUntil runs one task at a time.
        press(bind.findViewById(R.id.tv_bind));
        stepUntil(() -> "验证码超时".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
    }

    @Test
    public void getParameterValuesAreUrlEncoded() throws Exception {
        // The first user's full name holds '+' and '='. A '+' left raw in a query string decodes
        // as a space and the search would miss it.
        signIn("13903020401");
        String uid = User.getInstance().getUid();
        post(API.Paper.UPDATE_USER_INFO, "{\"full_name\":\"1+1=2\"}");
        signIn("13903020402");
        // Search parameters go into the params map that HttpRequest.get puts into the query. The
        // result must contain the first user's uid.
        HashMap params = API.newParams();
        params.put("keywords", "1+1=2");
        String[] got = new String[1];
        HttpRequest.get(API.Search.SERARCH_PERSON, params, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String s, Response response) {
                got[0] = s;
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                got[0] = errorMsg;
            }
        });
        waitFor(() -> got[0] != null, 20000);
        assertTrue(got[0], got[0].contains(uid));
    }

    @Test
    public void userInfoFailingAfterLogInEndsTheProgressWithAMessage() throws Exception {
        String phone = "13903020501";
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.phone_et_number, phone);
        type(login, R.id.phone_et_authcode, sendCode(login, R.id.phone_tv_sendcode, phone, "login"));
        press(login.findViewById(R.id.tv_login)); // the token's answer waits on the main looper
        while (OkGo.getInstance().getOkHttpClient().dispatcher().runningCallsCount() > 0) Thread.sleep(10);
        // backend is static and shared by all tests, so the expiry map is copied and restored in
        // finally. Setting every token to 0 makes the token just issued fail when USER_INFO is
        // read.
        Map<String, Long> expiry = new HashMap<>(backend.expiry);
        backend.expiry.replaceAll((token, time) -> 0L); // expired when USER_INFO is read, 2 s later
        try {
            stepUntil(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            backend.expiry.putAll(expiry);
        }
        // The failure must close the progress dialog and leave the login screen open for another
        // try.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void replacedTokenAnswers504AndTheScreenShowsTheSameDeviceDialog() throws Exception {
        String phone = "13903020301";
        signIn(phone);
        // The same account logs in on another device: this one's token is replaced.
        http(API.Register_and_Login.SEND_CODE + API.getBaseBody(), "{\"phone\":\"" + phone + "\",\"scenarios\":\"login\"}");
        // This second login's token is not stored, so prefs keep the first token, which the
        // backend now treats as replaced.
        http(API.Register_and_Login.QUICK_LOGIN + API.getBaseBody(),
                "{\"phone\":\"" + phone + "\",\"smsCode\":\"" + backend.smsCode(phone, "login") + "\"}");

        ChangePhoneActivity change = open(ChangePhoneActivity.class, null);
        type(change, R.id.forget_et_number, "13903020302");
        type(change, R.id.forget_et_code, sendCode(change, R.id.forget_tv_sendcode, "13903020302", "change"));
        tap(change, R.id.forget_tv_next);
        // The screen's answer to the replaced token is a dialog instead of a finish, and its login
        // button starts LoginActivity.
        waitFor(() -> ShadowDialog.getLatestDialog() != null, 20000);
        Dialog sameDevice = ShadowDialog.getLatestDialog();
        assertTrue(sameDevice.isShowing());
        assertFalse(change.isFinishing());
        sameDevice.findViewById(R.id.tv_login).performClick();
        started(change, LoginActivity.class);
    }
}
