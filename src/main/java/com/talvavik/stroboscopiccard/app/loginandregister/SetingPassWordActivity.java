/*
 * Sets a new password for a phone whose number and SMS code arrive as intent extras. The user
 * enters the new password twice. The local checks run in order: new password empty, confirmation
 * empty, then mismatch. The form is then posted as JSON to the forgot-password endpoint. On
 * success a toast is shown, and a posted task closes both this screen and the
 * ForgetPasswordActivity stored in the application's sActivities map.
 */
package com.talvavik.stroboscopiccard.app.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

public class SetingPassWordActivity extends BaseActivity {
    private EditText etPassWord, etAgainPassWord;
    private TextView tvCommit;
    /**
     * phone and code are filled from the extras in initView and stay null when the intent carries
     * no extras.
     */
    private String phone, code, passWord, againPassWord;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_seting_pass_word);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            phone = bundle.getString("phone");
            code = bundle.getString("code");
        }
        etPassWord = (EditText) findViewById(R.id.setting_et_password);
        etAgainPassWord = (EditText) findViewById(R.id.setting_et_again_password);
        tvCommit = (TextView) findViewById(R.id.setting_tv_commit);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setOnClickSolveShake(tvCommit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These fields hold the last values checked, but SettingPassWord reads the
                // EditTexts again when it builds the request.
                passWord = etPassWord.getText().toString();
                againPassWord = etAgainPassWord.getText().toString();
                if (TextUtils.isEmpty(passWord)) {
                    showShortToast("新密码不能为空");
                } else if (TextUtils.isEmpty(againPassWord)) {
                    showShortToast("请确认新密码");
                } else if (!passWord.equals(againPassWord)) {
                    showShortToast("输入密码不一致");
                } else {
                    SettingPassWord();
                }
            }
        });

    }

    @Override
    protected void loadData() {

    }

    private void SettingPassWord() {
        // Both the success and error callbacks hide this progress indicator before doing anything
        // else.
        showProgress(true);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("smsCode", code);
        hashMap.put("password", etPassWord.getText().toString());
        hashMap.put("repassword", etAgainPassWord.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        String url = API.Register_and_Login.FOPRGET_PASSWORD + API.getBaseBody();

        HttpRequest.post(url, null, null, json, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                ToastUtil.showShortToast("设置新密码成功,请登录");
                finshActivity();

            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
                // Only a 400 reply with one of these four messages gives feedback; anything else
                // shows nothing.
                if (errorMessage.getCode() == 400) {
                    if (errorMessage.getMessage().equals("SmsCodeError")) {
                        ToastUtil.showShortToast("短信验证码错误");
                    } else if (errorMessage.getMessage().equals("SmsCodeOvertime")) {
                        ToastUtil.showShortToast("验证码超时");
                    } else if (errorMessage.getMessage().equals("PasswordPatternError")) {
                        ToastUtil.showShortToast("密码格式错误");
                    } else if (errorMessage.getMessage().equals("RepasswordError")) {
                        ToastUtil.showShortToast("密码输入不一致");
                    }
                }
            }

        });
    }

    private void finshActivity() {
        // post puts the lookup on the view's message queue, so it runs after the current callback
        // has returned.
        etAgainPassWord.post(new Runnable() {
            @Override
            public void run() {
                // Activities are looked up in sActivities by their class name.
                BaseActivity activity = StroboscopiccardApplication.sActivities.get(ForgetPasswordActivity.class.getName());
                // Both screens finish only when the ForgetPasswordActivity entry exists; if it
                // doesn't, this screen stays open after the success toast.
                if (activity!=null) {
                    activity.finish();
                    finish();
                }

            }
        });
    }
}
