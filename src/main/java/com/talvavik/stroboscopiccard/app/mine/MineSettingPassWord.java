/*
 * Lets a user set an account password: both fields are checked locally when the submit button is
 * tapped, then sent as a JSON body to the password endpoint. On success, the shared User is
 * flagged as having a password and the screen closes. initView wires the views and the submit
 * listener, and SettingPassWord makes the network call and turns server error messages into
 * toasts. Server messages are only shown when the error code is 400.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

public class MineSettingPassWord extends BaseActivity {
    private EditText etPassWord, etAgainPassWord;
    /**
     * These hold what the two fields contained at tap time and are used only for validation;
     * SettingPassWord reads the EditTexts again when it builds the request.
     */
    private String passWord, againPassWord;
    private TextView tvCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_setting_pass_word);
        etPassWord = findViewById(R.id.setting_et_password);
        etAgainPassWord = findViewById(R.id.setting_et_again_password);
        tvCommit = findViewById(R.id.setting_tv_commit);
        //实现点击返回按钮返回事件
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Local checks run in order, so only the first failing rule produces a toast: empty
        // password, then empty confirmation, then mismatch. For example, "abc" and "abd" pass the
        // first two checks and stop at the mismatch toast without any request being sent.
        setOnClickSolveShake(tvCommit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passWord = etPassWord.getText().toString();
                againPassWord = etAgainPassWord.getText().toString();
                if (TextUtils.isEmpty(passWord)) {
                    showShortToast("密码不能为空");
                } else if (TextUtils.isEmpty(againPassWord)) {
                    showShortToast("确认密码");
                } else if (!passWord.equals(againPassWord)) {
                    showShortToast("输入密码不一致");
                } else {
                    SettingPassWord();
                }
            }
        });

    }

    /**
     * Posts a JSON object with the keys "password" and "repassword", serialized by Gson. The
     * logged-in base parameters from API.getLoginedBaseBody() are appended to the URL, not placed
     * in the body. The progress indicator shown here is hidden in both callbacks.
     */
    private void SettingPassWord() {
        showProgress(true);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("password", etPassWord.getText().toString());
        hashMap.put("repassword", etAgainPassWord.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        String url = API.Mine.Setting_PASSWORD + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, json, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                ToastUtil.showShortToast("设置密码成功");
                // The flag is set to 1 on the shared User instance before setupLocalUser runs, so
                // that call sees the updated value; finish then returns to the previous screen.
                User.getInstance().setSetPassword(1);
                User.getInstance().setupLocalUser();
                finish();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
                // Only a 400 response gets a specific toast, chosen by exact string match on the
                // message. Any other code, or a message that matches none of the branches, shows
                // nothing beyond hiding the progress indicator.
                if (errorMessage.getCode() == 400) {
                    if (errorMessage.getMessage().equals("PasswordPatternError")) {
                        ToastUtil.showShortToast("密码格式有误");
                    } else if (errorMessage.getMessage().equals("SmsCodeOvertime")) {
                        ToastUtil.showShortToast("验证码超时");
                    } else if (errorMessage.getMessage().equals("PasswordPatternError")) {
                        ToastUtil.showShortToast("此账号已经设置密码");
                    } else if (errorMessage.getMessage().equals("RepasswordError")) {
                        ToastUtil.showShortToast("密码输入不一致");
                    }
                }
            }

        });
    }

    @Override
    protected void loadData() {

    }
}
