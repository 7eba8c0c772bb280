/*
 * Changes the logged-in user's phone number in two steps on one screen: request an SMS code for
 * the new number, then submit the number with that code. The send-code button checks the number
 * locally and posts it with the "change" scenario. On success it starts a countdown created with
 * 60, which disables the button and shows the remaining time. The next button checks only that
 * both boxes are filled, then posts the change; success closes the screen. Server 400 errors with
 * known messages become toasts, and the countdown is stopped on pause and released on destroy.
 */
package com.talvavik.stroboscopiccard.app.mine;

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

/**
 * Description: 更换电话号码
 */

public class ChangePhoneActivity extends BaseActivity {
    private EditText etPhoneNumber;
    private EditText etCode;
    private TextView tvNext;
    private TextView tvSendCode;
    private ImageView ivBack;
    /**
     * Created in initView with a value of 60. Its listener switches tvSendCode between the
     * countdown text and "获取验证码" and toggles whether the button can be clicked.
     */
    private CountdownTool mCountdownTool;
    @Override
    protected void initVariables() {


    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_change_phone);
        etPhoneNumber = (EditText) findViewById(R.id.forget_et_number);
        etCode = (EditText) findViewById(R.id.forget_et_code);
        tvNext = (TextView) findViewById(R.id.forget_tv_next);
        tvSendCode = (TextView) findViewById(R.id.forget_tv_sendcode);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePhoneActivity.this.finish();
            }
        });
        setOnClickSolveShake(tvNext, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String step1PhoneNum = ChangePhoneActivity.this.etPhoneNumber.getText().toString();
                String step1Code = ChangePhoneActivity.this.etCode.getText().toString();
                // Only emptiness is checked here. The number is not run through MobileNumTool as
                // it is on the send-code path, so bad input is reported only through the server's
                // 400 messages.
                if (TextUtils.isEmpty(step1PhoneNum)) {
                    ChangePhoneActivity.this.showShortToast("手机号不能为空");
                } else if (TextUtils.isEmpty(step1Code)) {
                    ChangePhoneActivity.this.showShortToast("验证码不能为空");
                } else {
                    ChangePhoneActivity.this.chagePhone();
                }
            }
        });
        setOnClickSolveShake(tvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String step1PhoneNum = ChangePhoneActivity.this.etPhoneNumber.getText().toString();
                if (TextUtils.isEmpty(step1PhoneNum)) {
                    ChangePhoneActivity.this.showShortToast("手机号不能为空");
                } else if (MobileNumTool.isPhoneLegal(step1PhoneNum)) {
                    ChangePhoneActivity.this.sendCode();
                } else {
                    ChangePhoneActivity.this.showShortToast("请填写正确的手机号");
                }
            }
        });
        mCountdownTool = CountdownTool.createCountdown(60);
        mCountdownTool.setListener(new CountdownTool.OnCountdownListener() {
            @Override
            public void onStart(int time) {
                // Disabling clicks when the countdown starts keeps a second code request from
                // being sent while it runs. onComplete makes the button clickable again.
                ChangePhoneActivity.this.tvSendCode.setClickable(false);
                ChangePhoneActivity.this.tvSendCode.setText(time + "s");
            }

            @Override
            public void onUpdate(int time) {
                ChangePhoneActivity.this.tvSendCode.setText(time + "s");
            }

            @Override
            public void onComplete(int time) {
                ChangePhoneActivity.this.tvSendCode.setText("获取验证码");
                ChangePhoneActivity.this.tvSendCode.setClickable(true);
            }
        });

    }
    //更换手机号
    private void chagePhone() {
        // The body is a Gson-serialized JSON object with phone and smsCode. The phone text is sent
        // as typed, without the trim() that sendCode applies.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", etPhoneNumber.getText().toString());
        paramsMap.put("smsCode", etCode.getText().toString());
        Gson gson = new Gson();
        String params = gson.toJson(paramsMap);
        // Appends API.getLoginedBaseBody() to the URL, whereas sendCode appends API.getBaseBody()
        // to its endpoint.
        String tempApi = API.Mine.CHANGE_PHONE + API.getLoginedBaseBody();
        HttpRequest.post(tempApi, null,null, params, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
               boolean a= theSameDeviece(response);
                // The success toast and finish() happen only when theSameDeviece returns false;
                // otherwise this callback does nothing more.
                if(!a){
                    showShortToast("更换电话号成功");
                    finish();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
                // Only code 400 with one of exactly three messages produces a toast. Any other
                // code, or a 400 with a different message, shows nothing.
                if (errorMessage.getCode() == 400) {
                    if (errorMessage.getMessage().equals("SmsCodeError")) {
                        ToastUtil.showShortToast("短信验证码错误");
                    } else if (errorMessage.getMessage().equals("AlreadyExists")) {
                        ToastUtil.showShortToast("手机号已经存在");
                    } else if (errorMessage.getMessage().equals("SmsCodeOvertime")) {
                        ToastUtil.showShortToast("短信验证码超时");
                    }
                }

            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", etPhoneNumber.getText().toString().trim());
        // Sends the trimmed number with the "change" scenario to the shared SEND_CODE endpoint,
        // the same endpoint used from the login and register package.
        paramsMap.put("scenarios", "change");
        Gson gson = new Gson();
        String json = gson.toJson(paramsMap);
        String url = API.Register_and_Login.SEND_CODE + API.getBaseBody();
        HttpRequest.post(url, null, null, json, new HttpStringCallback() {

            @Override
            public void onSuccess(String result, Response response) {
                showShortToast("验证码已发送");
                // The countdown starts only after the server accepts the request. The null check
                // is needed because onDestroy sets the field to null.
                if (mCountdownTool != null) {
                    mCountdownTool.start();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
                // As in chagePhone, only these three 400 messages are reported. No error path
                // starts the countdown, so the button stays clickable after a failure.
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
    @Override
    protected void loadData() {

    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCountdownTool != null) {
            // Stopping the countdown here and nulling the field pair with the null check in
            // sendCode's success callback.
            mCountdownTool.stop();
            mCountdownTool = null;
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the countdown; the next start() runs it again.
        if (mCountdownTool != null) {
            mCountdownTool.stop();
        }
    }
}
