/*
 * Binds a phone number to a WeChat or QQ login, using the profile fields passed in the launching
 * intent's extras. The user requests an SMS code for the number. The profile, phone and code are
 * then posted to the endpoint chosen by ThreeLoginType. A 200 reply stores the token and fetches
 * the user info. When User.login accepts that info, the registered LoginActivity and this screen
 * are closed. A 60-second countdown keeps the send-code button disabled after a code is sent.
 * Leaving through the back icon or the back key revokes the authorization for the matching
 * platform.
 */
package com.talvavik.stroboscopiccard.app.loginandregister;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.TokenBeen;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.CountdownTool;
import com.talvavik.stroboscopiccard.lib.util.MobileNumTool;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

/**
 * 绑定手机号
 */

public class BindPhoneActivity extends BaseActivity {
    private ImageView ivBack;

    private EditText phoneEtNumber;
    private EditText phoneEtAuthCode;
    private TextView tvBind;
    private CountdownTool mCountdownTool;
    private TextView phoneTvSendCode;
    private String openid;
    private String name;
    private String sex;
    private String province;
    private String city;
    private String country;
    private String headimgurl;
    private String unionid;
    /**
     * 1 selects WeChat and 2 selects QQ. It stays 0 when there are no extras, and then bind posts
     * nothing and back navigation revokes nothing.
     */
    private int ThreeLoginType;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_bind_phone);

        //得到intent
        Intent intent = getIntent();
        //得到bundle
        Bundle bundle = intent.getExtras();
        //得到数据
        if (bundle != null) {
            // Without extras these fields stay null. Gson skips null values by default, so those
            // keys are left out of the bind request body.
            openid = bundle.getString("openid");
            name = bundle.getString("name");
            sex = bundle.getString("sex");
            province = bundle.getString("province");
            city = bundle.getString("city");
            country = bundle.getString("country");
            headimgurl = bundle.getString("headimgurl");
            unionid = bundle.getString("unionid");
            ThreeLoginType = bundle.getInt("threelogintype");
        }
        ivBack = (ImageView) findViewById(R.id.iv_back);
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grant for the platform used is revoked before finishing, so the next login
                // starts a fresh authorization.
                if (ThreeLoginType == 1) {
                    UMShareAPI.get(BindPhoneActivity.this).deleteOauth(BindPhoneActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);//清除授权
                } else if (ThreeLoginType == 2) {
                    UMShareAPI.get(BindPhoneActivity.this).deleteOauth(BindPhoneActivity.this, SHARE_MEDIA.QQ, umAuthListener);//清除授权
                }
                finish();

            }
        });

        phoneEtNumber = (EditText) findViewById(R.id.phone_et_number);
        phoneEtAuthCode = (EditText) findViewById(R.id.phone_et_authcode);
        tvBind = (TextView) findViewById(R.id.tv_bind);
        phoneTvSendCode = (TextView) findViewById(R.id.phone_tv_sendcode);
        setOnClickSolveShake(phoneTvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEtNumber.getText().toString();
                // An empty number is rejected first, then MobileNumTool.isPhoneLegal decides. Only
                // a number passing both checks reaches sendCode.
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

        setOnClickSolveShake(tvBind, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // bind does no local check of the phone or the code, so empty fields are still
                // sent and the server's reply decides the outcome.
                bind();
            }
        });

        // onStart makes the button unclickable, which blocks a second request during the 60
        // seconds. onComplete restores the label and makes it clickable again.
        mCountdownTool = CountdownTool.createCountdown(60);
        mCountdownTool.setListener(new CountdownTool.OnCountdownListener() {

            @Override
            public void onStart(int initValue) {
                phoneTvSendCode.setClickable(false);
                // The concatenation already yields a String such as "60s", so String.valueOf
                // returns it unchanged.
                phoneTvSendCode.setText(String.valueOf(initValue + "s"));
            }

            @Override
            public void onUpdate(int initValue) {
                phoneTvSendCode.setText(String.valueOf(initValue + "s"));
            }

            @Override
            public void onComplete(int initValue) {
                phoneTvSendCode.setText("获取验证码");
                phoneTvSendCode.setClickable(true);
            }
        });
    }

    /**
     * 发送验证码
     */
    private void sendCode() {
        // The body is {"phone": ..., "scenarios": "login"}. It is posted as JSON to SEND_CODE with
        // the base query from API.getBaseBody appended.
        HashMap<String, String> data = new HashMap<>();
        data.put("phone", phoneEtNumber.getText().toString());
        data.put("scenarios", "login");
        Gson gson = new Gson();
        String json = gson.toJson(data);
        String urlStr = API.Register_and_Login.SEND_CODE + API.getBaseBody();
        HttpRequest.post(urlStr, null, null, json, new HttpStringCallback() {

            @Override
            public void onSuccess(String result, Response response) {
                showShortToast("验证码已发送");
                // The countdown starts only after a successful reply, so a failed request leaves
                // the button clickable for another try.
                mCountdownTool.start();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // Only a 400 reply carrying one of these three messages shows a toast. Any other
                // error ends silently.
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

    //绑定手机号并进行第三方登录（微信或QQ）
    private void bind() {
        // The progress shown here is hidden on each error path, on a non-200 code, or after the
        // user-info request returns.
        showProgress(true);
        HashMap<String, Object> data = new HashMap<>();
        data.put("openid", openid);
        data.put("name", name);
        // "女" maps to 1 and "男" to 2. Any other value, including null, leaves "sex" out of the
        // body.
        if ("女".equals(sex)) {
            data.put("sex", 1);
        } else if ("男".equals(sex)) {
            data.put("sex", 2);
        }

        data.put("province", province);
        data.put("city", city);
        data.put("country", country);
        data.put("headimgurl", headimgurl);
        data.put("unionid", unionid);
        data.put("deviceToken", User.getDeviceToken());

        data.put("phone", phoneEtNumber.getText().toString());
        data.put("smsCode", phoneEtAuthCode.getText().toString());

        Gson gson = new Gson();
        String json = gson.toJson(data);
        // The same JSON body goes to WeiXin_LOGIN for type 1 or QQ_LOGIN for type 2. The two
        // callbacks are identical.
        if (ThreeLoginType == 1) {
            String urlStr = API.Register_and_Login.WeiXin_LOGIN + API.getBaseBody();
            HttpRequest.post(urlStr, null, null, json, new HttpStringCallback() {

                @Override
                public void onSuccess(String result, Response response) {
                    //记录登录类型
                    SharePrefTool sp = SharePrefTool.getInstance("threelogintype");
                    // The login type is saved before the response code is checked, so it is
                    // recorded even when the code is not 200.
                    sp.putInt("threelogintype", ThreeLoginType);
                    TokenBeen tb = gson.fromJson(result, TokenBeen.class);
                    // On 200 the token is saved under "token" in the "token" preferences and
                    // passed to getUserInfo, which hides the progress later. Any other code hides
                    // it here.
                    if (tb.getCode() == 200) {
                        String loginToken = tb.getData().getToken();
                        SharePrefTool.getInstance("token").putString("token", loginToken);
                        getUserInfo(loginToken);
                    } else {
                        hideProgress();
                    }
                }

                @Override
                public void onError(Exception e, String result, Response response) {
                    hideProgress();
                    ErrorMessage message = ErrorMessage.getClass(result);
                    if (message.getCode() == 400) {
                        // Only SmsCodeError and SmsCodeOvertime under code 400 produce a toast.
                        // The progress is already hidden before this check.
                        if (message.getMessage().equals("SmsCodeError")) {
                            ToastUtil.showShortToast("验证码错误");
                        } else if (message.getMessage().equals("SmsCodeOvertime")) {
                            ToastUtil.showShortToast("验证码超时");
                        }

                    }

                }


            });

        } else if (ThreeLoginType == 2) {       //QQ

            // This branch differs from the WeChat one only in its endpoint.
            String urlStr = API.Register_and_Login.QQ_LOGIN + API.getBaseBody();
            HttpRequest.post(urlStr, null, null, json, new HttpStringCallback() {

                @Override
                public void onSuccess(String result, Response response) {
                    //记录登录类型
                    SharePrefTool sp = SharePrefTool.getInstance("threelogintype");
                    sp.putInt("threelogintype", ThreeLoginType);
                    TokenBeen tb = gson.fromJson(result, TokenBeen.class);
                    if (tb.getCode() == 200) {
                        String loginToken = tb.getData().getToken();
                        SharePrefTool.getInstance("token").putString("token", loginToken);
                        getUserInfo(loginToken);
                    } else {
                        hideProgress();
                    }
                }

                @Override
                public void onError(Exception e, String result, Response response) {
                    hideProgress();
                    ErrorMessage message = ErrorMessage.getClass(result);
                    if (message.getCode() == 400) {
                        if (message.getMessage().equals("SmsCodeError")) {
                            ToastUtil.showShortToast("验证码错误");
                        } else if (message.getMessage().equals("SmsCodeOvertime")) {
                            ToastUtil.showShortToast("验证码超时");
                        }

                    }

                }


            });
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(String token) {
        // With a null token no request is made.
        if (token != null) {
            // The token is added to the shared parameters from API.getparams and sent as a GET
            // query to USER_INFO.
            final HashMap params = API.getparams();
            params.put("token", token);
            HttpRequest.get(API.Register_and_Login.USER_INFO, params, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    hideProgress();
                    // The screens close only when User.login accepts the returned body. Otherwise
                    // the user stays here with the progress hidden.
                    if (User.login(result)) {
                        finshActivity();
                    }
                }

                @Override
                public void onError(Exception e, String result, Response response) {
                    hideProgress();
                    showShortToast("登录失败");
                }


            });
        }
    }

    /**
     * 关闭登录页和当前页
     */
    private void finshActivity() {
        // The work is posted to tvBind's message queue, so it runs on the UI thread even when
        // called from a network callback.
        tvBind.post(new Runnable() {
            @Override
            public void run() {
                // LoginActivity is looked up in sActivities by class name. This screen finishes
                // only inside the branch where that entry is found.
                BaseActivity activity = StroboscopiccardApplication.sActivities.get(LoginActivity.class.getName());
                if (activity != null) {
                    activity.finish();
                    //再finish自己
                    BindPhoneActivity.this.finish();
                }
            }
        });

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity first, and the revoke call below is still
        // issued afterwards.
        super.onBackPressed();

        if (ThreeLoginType == 1) {
            UMShareAPI.get(BindPhoneActivity.this).deleteOauth(BindPhoneActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);//清除授权

        } else if (ThreeLoginType == 2) {
            UMShareAPI.get(BindPhoneActivity.this).deleteOauth(BindPhoneActivity.this, SHARE_MEDIA.QQ, umAuthListener);//清除授权
        }

    }


    //share 回调
    private UMAuthListener umAuthListener=new UMAuthListener() {
        // All four callbacks are empty, so the result of deleteOauth is ignored.
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is stopped and the reference dropped when the activity is destroyed.
        if (mCountdownTool != null) {
            mCountdownTool.stop();
            mCountdownTool = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The countdown is stopped whenever the screen leaves the foreground, but the instance is
        // kept.
        if (mCountdownTool != null) {
            mCountdownTool.stop();
        }
    }
}
