/*
 * Starts a password reset. The user enters a phone number and requests an SMS code with scenario
 * "forget", then the number and the typed code are passed in a Bundle to SetingPassWordActivity.
 * No code is verified on this screen. A 60-second countdown disables the send-code button after a
 * successful send and is stopped in onPause and onDestroy.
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
import com.talvavik.stroboscopiccard.lib.util.TextUtil;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 忘记密码-输入手机号和验证码
 */

public class ForgetPasswordActivity extends BaseActivity {
    private EditText etPhoneNumber, etCode;
    private TextView tvNext, tvSendCode;
    private ImageView ivBack;
    private CountdownTool mCountdownTool;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_forget_password);
        etPhoneNumber = (EditText) findViewById(R.id.forget_et_number);
        etCode = (EditText) findViewById(R.id.forget_et_code);
        tvNext = (TextView) findViewById(R.id.forget_tv_next);
        tvSendCode = (TextView) findViewById(R.id.forget_tv_sendcode);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setOnClickSolveShake(tvNext, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhoneNumber.getText().toString();
                String code = etCode.getText().toString();
                // Next uses its own check: the trimmed text must be exactly 11 characters and all
                // digits, for example "12345678901". This differs from the MobileNumTool check
                // used for sending, so a number may pass one and fail the other.
                if (phone.trim().length() != 11 || !TextUtil.isDigit(phone.trim())) {
                    ToastUtil.showShortToast("请输入正确的手机号");
                } else if (TextUtils.isEmpty(code)) {
                    showShortToast("验证码不能为空");
                } else {
                    Bundle b = new Bundle();
                    // The untrimmed text is passed, so surrounding spaces that passed the check
                    // above reach SetingPassWordActivity under "phone" and "code".
                    b.putString("phone", phone);
                    b.putString("code", code);
                    startActivity(SetingPassWordActivity.class, b);
                }
            }
        });
        setOnClickSolveShake(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhoneNumber.getText().toString();
                // Empty input is rejected first, and only a number accepted by
                // MobileNumTool.isPhoneLegal triggers sendCode.
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("手机号不能为空");
                } else {
                    if (MobileNumTool.isPhoneLegal(phone)) {
                        sendCode();
                    } else {
                        showShortToast("请填写正确的手机号");
                    }
                }



            }
        });

        // While counting, the label shows the remaining seconds such as "60s" and the button is
        // unclickable. On completion the label returns to "获取验证码" and clicks work again.
        mCountdownTool = CountdownTool.createCountdown(60);
        mCountdownTool.setListener(new CountdownTool.OnCountdownListener() {

            @Override
            public void onStart(int initValue) {
                tvSendCode.setClickable(false);
                tvSendCode.setText(String.valueOf(initValue + "s"));
            }

            @Override
            public void onUpdate(int initValue) {
                tvSendCode.setText(String.valueOf(initValue + "s"));
            }

            @Override
            public void onComplete(int initValue) {
                tvSendCode.setText("获取验证码");
                tvSendCode.setClickable(true);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", etPhoneNumber.getText().toString());
        // "forget" selects the password-reset scenario, in place of the "login" scenario used when
        // binding a phone.
        data.put("scenarios", "forget"); //            “forget”	忘记密码
        Gson gson = new Gson();
        String json = gson.toJson(data);
        String urlStr = API.Register_and_Login.SEND_CODE + API.getBaseBody();
        HttpRequest.post(urlStr, null, null, json, new HttpStringCallback() {

            @Override
            public void onSuccess(String result, Response response) {
                showShortToast("验证码已发送");
                // The countdown starts only after the server accepts the request, so a failure
                // leaves the button usable.
                mCountdownTool.start();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // Only a 400 reply with FormatError, AlreadyExists or PhoneUnregistered shows a
                // toast. Any other failure shows nothing.
                ErrorMessage message = ErrorMessage.getClass(errorMsg);
                if (message.getCode() == 400) {
                    if (message.getMessage().equals("FormatError")) {
                        ToastUtil.showShortToast("手机号码格式错误");
                    } else if (message.getMessage().equals("AlreadyExists")) {
                        ToastUtil.showShortToast("手机号已经存在");
                    } else if (message.getMessage().equals("PhoneUnregistered")) {
                        ToastUtil.showShortToast("手机号未注册");
                    }
                }

            }


        });

    }


    @Override
    protected void loadData() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped and the reference cleared when the activity is destroyed.
        if (mCountdownTool != null) {
            mCountdownTool.stop();
            mCountdownTool = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is stopped each time the screen is paused, and the instance is kept.
        if (mCountdownTool != null) {
            mCountdownTool.stop();
        }
    }
}
