/*
 * Runs the sign-in screen. It has two swipeable tabs, one for SMS-code login and one for
 * username/password login, plus third-party sign-in through UMShareAPI for SHARE_MEDIA.WEIXIN and
 * SHARE_MEDIA.QQ. Each route serializes a HashMap to JSON with Gson and posts it to an API
 * endpoint. On success it saves the token and its expires_in value through SharePrefTool, then
 * after a 2000 ms delay getUserInfo fetches the profile, calls User.login and finishes the
 * activity when that returns true. The selected tab index in loginType decides which route the
 * login button runs, while ThreeLoginType tells the shared auth listener which platform endpoint
 * to call. A 60-step CountdownTool locks the send-code button while it ticks; onPause and
 * onDestroy stop it, and onDestroy also drops pending delayed lookups.
 */
package com.talvavik.stroboscopiccard.app.loginandregister;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.adapter.VpAdapter;
import com.talvavik.stroboscopiccard.app.loginandregister.been.SplashUserInfo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.TokenBeen;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public class LoginActivity extends BaseActivity {
    private TextView tvRegister;
    private ImageView ivBack;
    private ViewPager viewPager;
    private EditText phoneEtNumber;
    private EditText phoneEtAuthCode;
    private TextView phoneTvSendCode;
    private TextView tvLogin;
    /**
     * Token from the last username or phone login, read by the delayed runnable when it fires; the
     * third-party routes use their own local token instead of this field.
     */
    private String token;
    private SlidingTabLayout Stl;
    /**
     * Tab titles are matched to pages by index: 0 is the phone page and 1 is the account page, the
     * same values loginType takes.
     */
    private String[] titles = {"手机快捷登录", "账号密码登录"};
    /**
     * Pages handed to VpAdapter; initView clears it first so it holds exactly the phone page
     * followed by the account page.
     */
    private List<View> list = new ArrayList<>();
    private EditText loginEtPhone;
    private EditText loginEtPassWord;
    private Gson gson;
    private CountdownTool mCountdownTool;
    /**
     * Created in initView and used only to post the delayed getUserInfo calls; onDestroy clears
     * its queue and sets it to null.
     */
    private Handler handler;
    private static HashMap hashMap;
    /**
     * Mirrors the ViewPager's current page: 0 runs phoneLogin and 1 runs userNameLogin. It starts
     * at 0 because the pager opens on page 0 and onPageSelected only fires on a change.
     */
    private int loginType = 0;
    private ImageView ivQQ;
    private ImageView ivWeiXin;
    private TextView tvForget;
    /**
     * Which platform the pending authorization is for: 0 before any tap, 1 for WEIXIN, 2 for QQ.
     * It is set just before getPlatformInfo, then read by umAuthListener to choose the endpoint,
     * saved to preferences and passed on to BindPhoneActivity.
     */
    private int ThreeLoginType = 0;
    /**
     * Read once in initView from the "deviceToken" preferences and may be null; phone login adds
     * it only when non-null, while third-party login puts it into the map unconditionally.
     */
    private String deviceToken;

    @Override
    protected void initVariables() {
    }

    /**
     * Opens this screen as the root of a fresh task. FLAG_ACTIVITY_CLEAR_TASK only takes effect
     * together with FLAG_ACTIVITY_NEW_TASK, which also lets a non-Activity Context start it.
     */
    public static void launchClearTop(Context from) {
        Intent intent = new Intent(from, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        // Read at setup only, so a device token saved while this screen is open is not picked up
        // by phoneLogin or the third-party routes.
        deviceToken = SharePrefTool.getInstance("deviceToken").getString("deviceToken", null);
        list.clear();
        handler = new Handler();
        tvRegister = (TextView) findViewById(R.id.tv_register);
        Stl = (SlidingTabLayout) findViewById(R.id.stl);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        ivWeiXin = (ImageView) findViewById(R.id.iv_weixin);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivQQ = (ImageView) findViewById(R.id.iv_qq);
        // Both pages are inflated with no parent because the ViewPager adapter attaches them.
        // Their widgets therefore have to be found through phoneView and accountView, not through
        // the activity layout.
        View phoneView = LayoutInflater.from(this).inflate(R.layout.item_phone_login, null);
        View accountView = LayoutInflater.from(this).inflate(R.layout.item_account_number, null);
        phoneEtNumber = (EditText) phoneView.findViewById(R.id.phone_et_number);
        phoneEtAuthCode = (EditText) phoneView.findViewById(R.id.phone_et_authcode);
        phoneTvSendCode = (TextView) phoneView.findViewById(R.id.phone_tv_sendcode);
        loginEtPhone = (EditText) accountView.findViewById(R.id.login_et_phone);
        loginEtPassWord = (EditText) accountView.findViewById(R.id.login_et_passwoord);
        tvForget = (TextView) accountView.findViewById(R.id.tv_forget);
        setOnClickSolveShake(tvForget, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ForgetPasswordActivity.class);
            }
        });
        //每个layout页面
        list.add(phoneView);
        list.add(accountView);
        // Page order here fixes the tab indices used by loginType and the titles array.
        VpAdapter vpAdapter = new VpAdapter(list);
        viewPager.setAdapter(vpAdapter);
        // Binds the sliding tab strip to the pager so titles[i] labels page i.
        Stl.setViewPager(viewPager, titles);
        //注册
        setOnClickSolveShake(tvRegister, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(RegisterActivity.class);
            }
        });
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //获取验证码
        setOnClickSolveShake(phoneTvSendCode, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checked in order: an empty number gets its own toast, a number passing
                // MobileNumTool.isPhoneLegal requests a code, and anything else gets a format
                // toast.
                String phone = phoneEtNumber.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    showShortToast("手机号不能为空");
                } else if (MobileNumTool.isPhoneLegal(phone)) {
                    getAuthCode();
                } else {
                    showShortToast("请填写正确的手机号");
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps loginType in step with the page shown, whether it changed by swiping or by
                // tapping a tab.
                loginType = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //登录
        setOnClickSolveShake(tvLogin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any loginType other than 0 or 1 makes the button do nothing.
                if (loginType == 0) {
                    phoneLogin();
                } else if (loginType == 1) {
                    userNameLogin();
                }
            }
        });

        //倒计时
        mCountdownTool = CountdownTool.createCountdown(60);
        mCountdownTool.setListener(new CountdownTool.OnCountdownListener() {
            @Override
            public void onStart(int current) {
                // Disabling clicks while counting stops repeat code requests; onComplete restores
                // the label and clickability.
                phoneTvSendCode.setClickable(false);
                phoneTvSendCode.setText(String.valueOf(current + "s"));
            }

            @Override
            public void onUpdate(int current) {
                phoneTvSendCode.setText(String.valueOf(current + "s"));
            }

            @Override
            public void onComplete(int current) {
                phoneTvSendCode.setText("获取验证码");
                phoneTvSendCode.setClickable(true);
            }
        });
        //微信登陆
        setOnClickSolveShake(ivWeiXin, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before getPlatformInfo, because the shared umAuthListener reads it
                // when the result arrives.
                ThreeLoginType = 1;
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, umAuthListener);
            }
        });
        setOnClickSolveShake(ivQQ, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThreeLoginType = 2;
                UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, SHARE_MEDIA.QQ, umAuthListener);
            }
        });
    }

    /**
     * Validates that the username and then the password are non-empty, in that order, before
     * posting. On success it follows the same token-store-then-delayed-getUserInfo path as
     * phoneLogin.
     */
    private void userNameLogin() {
        String userName = loginEtPhone.getText().toString();
        String userPassWord = loginEtPassWord.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            showShortToast("用户名不能为空");
        } else if (TextUtils.isEmpty(userPassWord)) {
            showShortToast("密码不能为空");
        } else {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("username", userName);
            hashMap.put("password", userPassWord);
            // The device token here comes from User.getDeviceToken(), not from the deviceToken
            // field that phoneLogin uses.
            hashMap.put("deviceToken", User.getDeviceToken());
            gson = new Gson();
            String body = gson.toJson(hashMap);
            // The progress indicator stays up through the 2000 ms delay; getUserInfo or onError
            // hides it.
            showProgress(true);
            String url = API.Register_and_Login.USERNAME_LOGIN + API.getBaseBody();
            HttpRequest.post(url, null, null, body, new HttpStringCallback() {
                @Override
                public void onSuccess(String s, Response response) {
                    Gson gson = new Gson();
                    // Reads the token and expires_in from the data object of the response parsed
                    // with TokenBeen.
                    TokenBeen tokenBeen = gson.fromJson(s, TokenBeen.class);
                    token = tokenBeen.getData().getToken();
                    SharePrefTool sp = SharePrefTool.getInstance("token");
                    sp.putString("token", token);
                    SharePrefTool spExpiration_time = SharePrefTool.getInstance("expiration_time");
                    // expires_in is stored exactly as the server returned it, under its own
                    // "expiration_time" preferences.
                    spExpiration_time.putLong("expiration_time", tokenBeen.getData().getExpires_in());
                    // The runnable reads the token field when it runs, 2000 ms later, not the
                    // value captured at this moment.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getUserInfo(token);
                        }
                    }, 2000);
                }

                @Override
                public void onError(Exception e, String s, Response response) {
                    hideProgress();
                    ErrorMessage errorMessage = ErrorMessage.getClass(s);
                    // Only a 400 carrying "AccountError" shows a message; any other failure just
                    // hides the progress indicator.
                    if (errorMessage.getCode() == 400 && errorMessage.getMessage().equals("AccountError")) {
                        ToastUtil.showShortToast("用户名密码错误");
                    }

                }
            });
        }
    }

    /**
     * Asks the server to text a code for the "login" scenario to the number in the phone field.
     * Callers validate the number first, since this method sends whatever the field holds.
     */
    private void getAuthCode() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phoneEtNumber.getText().toString());
        hashMap.put("scenarios", "login");
        Gson gson = new Gson();
        String body = gson.toJson(hashMap);
        String url = API.Register_and_Login.SEND_CODE + API.getBaseBody();
        HttpRequest.post(url, null, null, body, new HttpStringCallback() {
            @Override
            public void onSuccess(String s, Response response) {
                showShortToast("验证码已发送");
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button usable.
                if (mCountdownTool != null) {
                    mCountdownTool.start();
                }

            }

            @Override
            public void onError(Exception e, String s, Response response) {
                // Maps three 400 messages to their own toasts; other codes or messages fail
                // silently.
                ErrorMessage errorMessage = ErrorMessage.getClass(s);
                if (errorMessage.getCode() == 400) {
                    if (errorMessage.getMessage().equals("FormatError")) {
                        ToastUtil.showShortToast("手机号码格式错误");
                    } else if (errorMessage.getMessage().equals("AlreadyExists")) {
                        ToastUtil.showShortToast("手机号已经存在");
                    } else if (errorMessage.getMessage().equals("PhoneUnregistered")){
                        ToastUtil.showShortToast("手机号未注册");
                    }

                }
            }
        });

    }

    /**
     * Checks the number for emptiness, then the code for emptiness, then the number's format. For
     * example, an empty code with a badly formed number reports the missing code first.
     */
    private void phoneLogin() {
        String mobile = phoneEtNumber.getText().toString();
        if (TextUtils.isEmpty(mobile)) {
            showShortToast("手机号不能为空");
        } else {
            String authCode = phoneEtAuthCode.getText().toString();
            if (TextUtils.isEmpty(authCode)) {
                showShortToast("验证码不能为空");
            } else {
                if (!(MobileNumTool.isPhoneLegal(mobile))) {
                    showShortToast("请输入正确的手机号");
                } else {
                    showProgress(true);
                    HashMap<String, String> hashMap = new HashMap<>();
                    // The body re-reads both fields instead of using mobile and authCode; the
                    // values are the same because nothing runs in between.
                    hashMap.put("phone", phoneEtNumber.getText().toString());
                    hashMap.put("smsCode", phoneEtAuthCode.getText().toString());
                    // The deviceToken key is added only when a device token was found in initView.
                    if (deviceToken != null) {
                        hashMap.put("deviceToken", deviceToken);
                    }
                    Gson gson = new Gson();
                    String body = gson.toJson(hashMap);
                    String url = API.Register_and_Login.QUICK_LOGIN + API.getBaseBody();
                    HttpRequest.post(url, null, null, body, new HttpStringCallback() {
                        @Override
                        public void onSuccess(String s, Response response) {
                            Gson gson = new Gson();
                            TokenBeen tokenBeen = gson.fromJson(s, TokenBeen.class);
                            token = tokenBeen.getData().getToken();
                            SharePrefTool sp = SharePrefTool.getInstance("token");
                            sp.putString("token", token);
                            SharePrefTool spExpiration_time = SharePrefTool.getInstance("expiration_time");
                            spExpiration_time.putLong("expiration_time", tokenBeen.getData().getExpires_in());
                            // Same 2000 ms delayed lookup as userNameLogin, reading the shared
                            // token field when it fires.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getUserInfo(token);
                                }
                            }, 2000);
                        }

                        @Override
                        public void onError(Exception e, String s, Response response) {
                            hideProgress();
                            ErrorMessage errorMessage = ErrorMessage.getClass(s);
                            // Only the two 400 code-related messages are reported; other errors
                            // only hide the progress indicator.
                            if (errorMessage.getCode() == 400) {
                                if (errorMessage.getMessage().equals("SmsCodeError")) {
                                    ToastUtil.showShortToast("短信验证码错误");
                                } else if (errorMessage.getMessage().equals("SmsCodeOvertime")) {
                                    ToastUtil.showShortToast("短信验证码超时");
                                }
                            }

                        }
                    });
                }
            }
        }


    }


    /**
     * Saves the token again before the request, so every caller leaves it in the "token"
     * preferences. With a null token it stops after that save and sends no request.
     */
    private void getUserInfo(String token) {
        SharePrefTool.getInstance("token").putString("token", token);
        if (token != null) {
            HashMap getparams = API.newParams();
            // Fetches the profile using the parameter map from API.newParams.
            HttpRequest.get(API.Register_and_Login.USER_INFO, getparams, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String s, Response response) {
                    Gson gson = new Gson();
                    SplashUserInfo splashUserInfo = gson.fromJson(s, SplashUserInfo.class);
                    SplashUserInfo.DataBean userInfoData = splashUserInfo.getData();
                    SharePrefTool sp = SharePrefTool.getInstance("Share_URL");
                    // Keeps the profile's card_show_url under the "url" key in the "Share_URL"
                    // preferences.
                    sp.putString("url", userInfoData.getCard_show_url());
                    hideProgress();
                    // User.login parses the same body. The token and setTheSameDevie(0) are
                    // applied and setupLocalUser runs in either case, but the screen closes only
                    // when login returns true.
                    boolean login = User.login(s);
                    User.getInstance().setToken(token);
                    User.getInstance().setTheSameDevie(0);
                    User.setupLocalUser();
                    if (login) {
                        finish();
                    }
                }

                @Override
                public void onError(Exception e, String s, Response response) {
                    // Any failure of the profile request shows a generic failure toast and leaves
                    // the screen open.
                    hideProgress();
                    showShortToast("登录失败");
                }
            });
        }

    }

    /**
     * One listener serves both platform buttons and tells them apart only by ThreeLoginType.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The profile keys are read the same way for both platforms; any key the platform
            // leaves out comes back null.
            if (data != null) {
                //微信  qq
                final String openid = data.get("openid");
                final String name = data.get("name");
                final String sex = data.get("gender");  //女或者男
                final String province = data.get("province");
                final String city = data.get("city");
                final String country = data.get("country");
                final String headimgurl = data.get("iconurl");
                final String unionid = data.get("unionid");
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("openid", openid);
                hashMap.put("name", name);
                // The two gender strings map to 1 and 2; any other or missing value leaves "sex"
                // out of the body entirely.
                if ("女".equals(sex)) {
                    hashMap.put("sex", 1);
                } else if ("男".equals(sex)) {
                    hashMap.put("sex", 2);
                }
                hashMap.put("province", province);
                hashMap.put("city", city);
                hashMap.put("country", country);
                hashMap.put("headimgurl", headimgurl);
                hashMap.put("unionid", unionid);
                hashMap.put("deviceToken", deviceToken);
                final Gson gson = new Gson();
                String body = gson.toJson(hashMap);
                showProgress(true);
                // The authorization toast appears before the server login request is made.
                Toast.makeText(LoginActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                // Picks the endpoint by ThreeLoginType; both branches share the same body and
                // response handling.
                if (ThreeLoginType == 1) {
                    String url = API.Register_and_Login.WeiXin_LOGIN + API.getBaseBody();
                    HttpRequest.post(url, null, null, body, new HttpStringCallback() {
                        @Override
                        public void onSuccess(String s, Response response) {
                            TokenBeen tokenBeen = gson.fromJson(s, TokenBeen.class);
                            // Only a body whose code is 200 goes on to save the platform type,
                            // token and expiry and to schedule getUserInfo.
                            if (tokenBeen.getCode() == 200) {
                                SharePrefTool sp = SharePrefTool.getInstance("threelogintype");
                                sp.putInt("threelogintype", ThreeLoginType);
                                // A final local copy lets the delayed runnable capture it, unlike
                                // the username and phone routes that use the field.
                                final String token = tokenBeen.getData().getToken();
                                SharePrefTool sharePrefTool = SharePrefTool.getInstance("token");
                                sharePrefTool.putString("token", token);
                                SharePrefTool spExpiration_time = SharePrefTool.getInstance("expiration_time");
                                spExpiration_time.putLong("expiration_time", tokenBeen.getData().getExpires_in());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getUserInfo(token);
                                    }
                                }, 2000);
                            }
                        }

                        @Override
                        public void onError(Exception e, String s, Response response) {
                            hideProgress();
                            ErrorMessage errorMessage = ErrorMessage.getClass(s);
                            // An unregistered account is sent to BindPhoneActivity with the
                            // platform profile. sex is passed as the raw platform string, not the
                            // 1 or 2 sent to the server.
                            if (errorMessage.getCode() == 400 && errorMessage.getMessage().equals("Unregistered")) {
                                ToastUtil.showShortToast("未注册，需绑定手机号");
                                Bundle bundle = new Bundle();
                                bundle.putString("openid", openid);
                                bundle.putString("name", name);
                                bundle.putString("sex", sex);
                                bundle.putString("city", city);
                                bundle.putString("country", country);
                                bundle.putString("headimgurl", headimgurl);
                                bundle.putString("unionid", unionid);
                                bundle.putString("province", province);
                                bundle.putInt("threelogintype", ThreeLoginType);
                                startActivity(BindPhoneActivity.class, bundle);
                            }
                        }
                    });
                } else if (ThreeLoginType == 2) {
                    // Mirrors the WEIXIN branch except for the QQ_LOGIN endpoint.
                    String url = API.Register_and_Login.QQ_LOGIN + API.getBaseBody();
                    HttpRequest.post(url, null, null, body, new HttpStringCallback() {
                        @Override
                        public void onSuccess(String s, Response response) {
                            TokenBeen tokenBeen = gson.fromJson(s, TokenBeen.class);
                            if (tokenBeen.getCode() == 200) {
                                SharePrefTool sp = SharePrefTool.getInstance("threelogintype");
                                sp.putInt("threelogintype", ThreeLoginType);
                                final String token = tokenBeen.getData().getToken();
                                SharePrefTool sharePrefTool = SharePrefTool.getInstance("token");
                                sharePrefTool.putString("token", token);
                                SharePrefTool spExpiration_time = SharePrefTool.getInstance("expiration_time");
                                spExpiration_time.putLong("expiration_time", tokenBeen.getData().getExpires_in());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getUserInfo(token);
                                    }
                                }, 2000);
                            }
                        }

                        @Override
                        public void onError(Exception e, String s, Response response) {
                            hideProgress();
                            ErrorMessage errorMessage = ErrorMessage.getClass(s);
                            if (errorMessage.getCode() == 400 && errorMessage.getMessage().equals("Unregistered")) {
                                ToastUtil.showShortToast("未注册，需绑定手机号");
                                Bundle bundle = new Bundle();
                                bundle.putString("openid", openid);
                                bundle.putString("name", name);
                                bundle.putString("sex", sex);
                                bundle.putString("city", city);
                                bundle.putString("country", country);
                                bundle.putString("headimgurl", headimgurl);
                                bundle.putString("unionid", unionid);
                                bundle.putString("province", province);
                                bundle.putInt("threelogintype", ThreeLoginType);
                                startActivity(BindPhoneActivity.class, bundle);
                            }
                        }
                    });
                }

            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            // String.valueOf turns a null exception message into the text "null" before logging.
            Log.e("失败", String.valueOf(t.getMessage()));
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // Cancelling also deletes the SDK's stored authorization for that platform, so the
            // next tap starts authorization afresh.
            UMShareAPI.get(LoginActivity.this).deleteOauth(LoginActivity.this, platform, umAuthListener);
            Toast.makeText(LoginActivity.this, "取消授权", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void loadData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets UMShareAPI finish an authorization that returned through
        // another activity and report it to umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mCountdownTool != null) {
            // Stops ticking when the screen leaves the foreground; nothing in this class restarts
            // it.
            mCountdownTool.stop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // drop pending delayed user-info lookups
            handler.removeCallbacksAndMessages(null);
            // Nulling the handler stops the activity from being held through it once it is
            // destroyed.
            handler = null;
        }
        // Releases the SDK's hold on this activity after its listener is no longer needed.
        UMShareAPI.get(this).release();
        if (mCountdownTool != null) {
            mCountdownTool.stop();
            // Cleared so the non-null checks in getAuthCode and onPause skip it after destruction.
            mCountdownTool = null;
        }
    }

}
