/*
 * Changes the signed-in user's password. The commit button checks the three fields locally, and
 * only when every check passes does SettingPassWord post the old password, the new one and its
 * repeat to the server. On success it shows a toast and closes the screen. On a 400 error it maps
 * three known server message keys to toasts.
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
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

public class MineChangePasswordActivity extends BaseActivity {

    private EditText etPassWord;
    private EditText etAgainPassWord;
    private EditText etFormer;
    /**
     * These three strings are refilled on each commit click and serve only the local checks;
     * SettingPassWord reads the EditTexts again when it builds the request.
     */
    private String passWord;
    private String againPassWord;
    private String formerPassWord;
    private TextView tvCommit;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_change_password);

        etPassWord = (EditText) findViewById(R.id.setting_et_password);
        etAgainPassWord = (EditText) findViewById(R.id.setting_et_again_password);
        etFormer = (EditText) findViewById(R.id.setting_et_former_password);
        tvCommit = (TextView) findViewById(R.id.setting_tv_commit);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        setOnClickSolveShake(tvCommit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passWord = etPassWord.getText().toString();
                againPassWord = etAgainPassWord.getText().toString();
                formerPassWord = etFormer.getText().toString();


                // Checks run in order and stop at the first failure, so one toast shows at most;
                // e.g. old password filled, new "abc", confirm "abd" passes every empty check and
                // fails the equality check with "输入密码不一致" (passwords differ).
                if (TextUtils.isEmpty(formerPassWord)) {
                    showShortToast("原密码不能为空");
                } else if (TextUtils.isEmpty(passWord)) {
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
        showProgress(true);
        HashMap<String, String> hashMap = new HashMap<>();
        // The new password is sent twice, as new_password and new_repassword, and the old one as
        // password; the server's own mismatch answer, RepasswordError, is handled in onError.
        hashMap.put("new_password", etPassWord.getText().toString());
        hashMap.put("new_repassword", etAgainPassWord.getText().toString());
        hashMap.put("password", etFormer.getText().toString());
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        // Login parameters from API.getLoginedBaseBody() are appended to the URL, while the
        // passwords go in the JSON body.
        String url = API.Mine.CHANGE_PASSWORD + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, json, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                ToastUtil.showShortToast("设置新密码成功");
                // Closing the screen on success returns the user to the previous page.
                finish();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                // errorMsg is parsed into an ErrorMessage; only code 400 with one of the three
                // listed message keys produces a toast (bad format, wrong old password, mismatch),
                // and any other error just hides the progress.
                ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);

                if (errorMessage.getCode() == 400) {
                    if (errorMessage.getMessage().equals("NewPasswordPatternError")) {
                        ToastUtil.showShortToast("密码格式有误");
                    } else if (errorMessage.getMessage().equals("PasswordError")) {
                        ToastUtil.showShortToast("原密码有误");
                    } else if (errorMessage.getMessage().equals("RepasswordError")) {
                        ToastUtil.showShortToast("密码输入不一致");
                    }
                }

            }
        });



    }
}
