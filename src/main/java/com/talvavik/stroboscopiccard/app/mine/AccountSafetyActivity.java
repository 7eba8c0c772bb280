/*
 * Account-security screen that opens the change-phone screen and the set- or change-password
 * screen, clears local caches and logs the user out. initView builds the logout confirmation
 * dialog, then wires the clicks. The logout row only opens that dialog, and the dialog's confirm
 * button sends the logout request. On success that request clears the stored user, opens
 * LoginActivity and finishes this screen. onResume picks the password row's label and target from
 * the user's setPassword flag each time the screen comes back to the foreground.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.LoginActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.DataCleanManager;
import com.talvavik.stroboscopiccard.lib.util.ThreadUtil;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 账户安全
 */

public class AccountSafetyActivity extends BaseActivity {
    private TextView tvChangePhone;
    private TextView tvChangePassWord;
    private TextView tvLoginOur;
    private TextView tv_clear_cache;
    /**
     * Built once by initLoginOutDialog. The logout row and both dialog buttons read it, so it must
     * exist before any of those clicks.
     */
    private AlertDialog dialogLogin;
    private TextView tv_cancel;
    private TextView tv_login_out;
    private LinearLayout linearAdd;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_account_safety);
        // Builds dialogLogin while the screen is set up, so it already exists when the user can
        // first tap the logout row.
        initLoginOutDialog();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvChangePhone = (TextView) findViewById(R.id.tv_change_phone);
        tvChangePassWord = (TextView) findViewById(R.id.tv_change_password);
        tvLoginOur = (TextView) findViewById(R.id.tv_log_out);
        tv_clear_cache = (TextView) findViewById(R.id.tv_clear_cache);
        setOnClickSolveShake(tvChangePhone, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(ChangePhoneActivity.class);
            }
        });
        setOnClickSolveShake(tvLoginOur, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The isShowing check keeps a repeated tap from calling show() on a dialog that is
                // already on screen.
                if (!dialogLogin.isShowing()) {
                    dialogLogin.show();
                }
            }
        });
        setOnClickSolveShake(tv_clear_cache, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProgress(false, "清理中...");
                // The four clean calls run off the main thread, so deleting files and databases
                // doesn't block the UI. The progress indicator shown just before covers that wait.
                ThreadUtil.executeSubCachedThread(new Runnable() {
                    @Override
                    public void run() {
                        DataCleanManager.cleanInternalCache(AccountSafetyActivity.this);
                        DataCleanManager.cleanExternalCache(AccountSafetyActivity.this);
                        DataCleanManager.cleanDatabases(AccountSafetyActivity.this);
                        DataCleanManager.cleanImageCache();
                        // Hiding the progress view and showing the toast are UI work, which
                        // Android only allows on the main thread. They are posted back with
                        // runOnUiThread after all four clean calls have returned.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                ToastUtil.showShortToast("清除缓存完毕");
                            }
                        });
                    }
                });

            }
        });

    }

    public void initLoginOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ConfirmDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.item_login_out, null);
        tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        tv_login_out = (TextView) v.findViewById(R.id.tv_login_out);
        builder.setView(v);
        dialogLogin = builder.create();
        // A dim amount of 0 leaves the screen behind the dialog undimmed.
        dialogLogin.getWindow().setDimAmount(0.0f);
        // With cancelable set to false, back presses and outside touches don't close the dialog;
        // only the cancel and logout buttons dismiss it.
        dialogLogin.setCancelable(false);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogLogin.isShowing()) {
                    dialogLogin.dismiss();
                }
            }
        });
        tv_login_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request is sent only while the dialog is showing. The dialog is dismissed
                // first, so it doesn't stay on screen during the network call.
                if (dialogLogin.isShowing()) {
                    dialogLogin.dismiss();
                    loginout();
                }
            }
        });
    }

    /**
     * 退出登录
     */
    private void loginout() {
        HashMap<String, String> hashMap = API.newParams();
        // Sends a GET with only the shared parameters from API.newParams and no headers. The
        // onError body is empty, so on failure the user stays on this screen, still logged in,
        // with no message.
        HttpRequest.get(API.Mine.LOGIN_OUT, hashMap,
                null, new HttpStringCallback() {
                    @Override
                    public void onSuccess(String result, Response response) {
                        // Local user state is cleared only after the server answers with success.
                        // After that, LoginActivity is opened and this screen is closed.
                        User.logout();
                        startActivity(LoginActivity.class);
                        finish();
                    }

                    @Override
                    public void onError(Exception e, String errorMsg, Response response) {

                    }
                });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        //0 表示尚未设置密码，1 表示已设置密码
        final int setPassword = User.getInstance().getSetPassword();
        // Any value other than 0 or 1 leaves the row's label and click handling as the layout or
        // an earlier resume set them.
        if (setPassword == 0) {
            tvChangePassWord.setText("设置密码");
            setOnClickSolveShake(tvChangePassWord, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(MineSettingPassWord.class);
                }
            });
        } else if (setPassword == 1) {
            tvChangePassWord.setText("修改密码");
            setOnClickSolveShake(tvChangePassWord, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(MineChangePasswordActivity.class);
                }
            });


        }
    }
}
