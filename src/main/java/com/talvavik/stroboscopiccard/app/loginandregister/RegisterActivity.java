/*
 * Runs the sign-up screen, which collects a user name, phone, SMS code, the password twice and an
 * optional invitation code. The send-code button checks the phone locally and posts a JSON
 * request. Only a successful reply starts the countdown, which locks that button and shows the
 * remaining count until it completes. The register button runs local checks in a fixed order, then
 * posts the form as JSON. Success closes the screen, and a 400 reply with a known message becomes
 * a toast. The countdown instance is shared by the send-code callback and by onPause and
 * onDestroy, which stop it.
 */
package com.talvavik.stroboscopiccard.app.loginandregister;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.CountdownTool;
import com.talvavik.stroboscopiccard.lib.util.MobileNumTool;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

public class RegisterActivity extends BaseActivity {
    /**
     * Bound once in initView and read again on each click, so every request uses the text as it
     * stands at that moment.
     */
    private EditText etUserName, etUserPhone, etAuthCode, etPassWord, etAgainPassWord, etInvitationCode;
    private TextView tvSendCode, tvSendRegister;
    private ImageView ivBack;
    /**
     * Created in initView and started only after a successful code request; onPause stops it but
     * keeps it, onDestroy stops it and drops the reference.
     */
    private CountdownTool mCountdownTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, or they would find no views.
        setContentView(R.layout.activity_register);
        etUserName = (EditText) findViewById(R.id.register_et_username);
        etUserPhone = (EditText) findViewById(R.id.register_et_phone);
        etAuthCode = (EditText) findViewById(R.id.register_et_authcode);
        tvSendCode = (TextView) findViewById(R.id.register_tv_sendcode);
        etPassWord = (EditText) findViewById(R.id.register_et_password);
        etAgainPassWord = (EditText) findViewById(R.id.register_et_again_password);
        etInvitationCode = (EditText) findViewById(R.id.register_et_invitation_code);
        tvSendRegister = (TextView) findViewById(R.id.register_tv_register);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        setOnClickSolveShake(tvSendRegister, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register();
            }
        });

        setOnClickSolveShake(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty phone shows its own toast and never reaches MobileNumTool.isPhoneLegal;
                // only a phone that passes that check sends a request.
                String phone = etUserPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("手机号不能为空");
                } else if (MobileNumTool.isPhoneLegal(phone)) {
                    sendCode();
                } else {
                    showShortToast("请填写正确的手机号");
                }
            }

        });
        // The listener below is the only code that changes tvSendCode's text and clickability
        // while counting.
        mCountdownTool = CountdownTool.createCountdown(60);
        mCountdownTool.setListener(new CountdownTool.OnCountdownListener() {
            @Override
            public void onStart(int current) {
                // Making the button unclickable while counting stops repeat code requests;
                // onComplete restores both the label and clickability.
                tvSendCode.setClickable(false);
                // The concatenation already yields a String, so a current of 60 shows as "60s".
                tvSendCode.setText(String.valueOf(current + "s"));
            }

            @Override
            public void onUpdate(int current) {
                tvSendCode.setText(String.valueOf(current + "s"));
            }

            @Override
            public void onComplete(int current) {
                tvSendCode.setText("获取验证码");
                tvSendCode.setClickable(true);
            }
        });

    }

    @Override
    protected void loadData() {

    }


    //请求验证码
    private void sendCode() {
        // Gson turns the map into a flat JSON object with the keys phone and scenarios, the latter
        // fixed to register for this screen.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", etUserPhone.getText().toString());
        hashMap.put("scenarios", "register");

        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        // The request URL is the endpoint constant followed by whatever API.getBaseBody() returns.
        String url = API.Register_and_Login.SEND_CODE + API.getBaseBody();

        HttpRequest.post(url, null, null, json, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                showShortToast("验证码已发送");
                // The countdown starts only here, so a failed send leaves the button clickable for
                // another try.
                mCountdownTool.start();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // Only code 400 with one of these three messages gives feedback; any other error
                // shows nothing.
                ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
                if (errorMessage.getCode() == 400) {
                    if (errorMessage.getMessage().equals("FormatError")) {
                        ToastUtil.showShortToast("手机号码格式错误");
                    } else if (errorMessage.getMessage().equals("AlreadyExists")) {
                        ToastUtil.showShortToast("手机号已经存在");
                    } else if (errorMessage.getMessage().equals("PhoneUnregistered")) {
                        ToastUtil.showShortToast("手机号未注册");
                    }
                }
            }
        });


    }

    //请求注册
    private void register() {
        String userName = etUserName.getText().toString();
        String userPhone = etUserPhone.getText().toString();
        String userAuthCode = etAuthCode.getText().toString();
        String userPassWord = etPassWord.getText().toString();
        String userAgainPassWord = etAgainPassWord.getText().toString();
        String userInvitationCode = etInvitationCode.getText().toString();
        // The first failing check wins. With the passwords "abc" and "abd" the user sees the
        // mismatch toast, and with "abc" twice the length toast (3 < 6).
        if (TextUtils.isEmpty(userName)) {
            showShortToast("用户名不能为空");
        } else if (TextUtils.isEmpty(userPhone)) {
            showShortToast("手机号不能为空");
        } else if (TextUtils.isEmpty(userAuthCode)) {
            showShortToast("验证码不能为空");
        } else if (TextUtils.isEmpty(userPassWord)) {
            showShortToast("密码不能为空");

        } else if (TextUtils.isEmpty(userAgainPassWord)){
            showShortToast("再次确认密码不能为空");

        } else if (!userPassWord.equals(userAgainPassWord)) {
            showShortToast("密码输入不一致");
        } else if (userPassWord.length()<6){
            showShortToast("密码最小长度为6位");

        } else {

            // Each of the two callbacks below hides this progress indicator, success as well as
            // error.
            showProgress(true);

            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", userPhone);
            hashMap.put("username", userName);
            hashMap.put("password", userPassWord);
            hashMap.put("repassword", userAgainPassWord);
            hashMap.put("smsCode", userAuthCode);
            // An empty invitation code is left out of the JSON instead of being sent as an empty
            // serialCode.
            if (!TextUtils.isEmpty(userInvitationCode)) {
                hashMap.put("serialCode", userInvitationCode);
            }

            Gson gson = new Gson();
            String json = gson.toJson(hashMap);
            String url = API.Register_and_Login.REGISTER + API.getBaseBody();

            HttpRequest.post(url, null, null, json, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {

                    hideProgress();
                    // On success the screen closes with no toast.
                    finish();

                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    hideProgress();
                    ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
                    // Maps the server's 400 messages to toasts; codes or messages outside this
                    // list give no feedback.
                    if (errorMessage.getCode() == 400) {
                        if (errorMessage.getMessage().equals("SmsCodeError")) {
                            ToastUtil.showShortToast("短信验证码错误");
                        } else if (errorMessage.getMessage().equals("AlreadyExists")) {
                            ToastUtil.showShortToast("用户名已存在");
                        } else if (errorMessage.getMessage().equals("SmsCodeOvertime")) {
                            ToastUtil.showShortToast("验证码超时");
                        }else if (errorMessage.getMessage().equals("RegisterError")) {
                            ToastUtil.showShortToast("注册失败");
                        }else if (errorMessage.getMessage().equals("PasswordFormatError")) {
                            ToastUtil.showShortToast("密码格式错误");
                        }
                    }

                }
            });


        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check matters because the reference is set to null right after stopping it.
        if (mCountdownTool != null) {
            mCountdownTool.stop();
            mCountdownTool = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Only stops the count. The instance is kept, and the button is restored only through
        // onComplete.
        if (mCountdownTool != null) {
            mCountdownTool.stop();
        }
    }
}
