/*
 * Shows the personal and company approval statuses and routes taps on each to its detail screen.
 * initView sets provisional listeners. loadData fetches the user record, copies personalAuth and
 * companyAuth into the User singleton and saves it locally, then sets each label and replaces each
 * listener. The server scale (0 not approved, 1 pending, 2 approved, 3 rejected) is translated
 * into the detail screens' flag: 0 becomes flag 0, 2 becomes flag 1, 3 becomes flag 2, and pending
 * only shows a toast.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.UserInfo;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

/**
 * 文件描述：级别认证界面
 */
public class RankApproveActivity extends BaseActivity {
    /**
     * 找到view
     */
    private TextView tv_approve_person, tv_approve_company;
    /**
     * Data part of the last user-info response; written in loadData and read only inside that
     * callback.
     */
    private UserInfo.DataBean userInfoData;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_rank_approve);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_approve_person = (TextView) findViewById(R.id.tv_approve_person);
        tv_approve_company = (TextView) findViewById(R.id.tv_approve_company);

        // Until user info loads, these taps open the detail screens with flag 0 (a new submission).
        // loadData replaces both listeners once the status is known.
        setOnClickSolveShake(tv_approve_person, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(PersonApproveActivity.class, new Bundle());
            }
        });
        setOnClickSolveShake(tv_approve_company, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(CompanyApproveActivity.class, new Bundle());
            }
        });

    }

    @Override
    protected void loadData() {
        //查询信息
        showProgress(false);
        HashMap getparams = API.newParams();
        // The statuses come from the server on each load rather than from cached User values.
        HttpRequest.get(API.Register_and_Login.USER_INFO, getparams, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    Gson gson = new Gson();
                    UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                    userInfoData = userInfo.getData();
                    int personalAuth = userInfoData.getPersonalAuth();
                    int companyAuth = userInfoData.getCompanyAuth();
                    User instance = User.getInstance();
                    // Writing into the singleton also keeps PersonApproveActivity's status label
                    // current, since it reads personalAuth from User.
                    instance.setPersonalAuth(personalAuth);
                    instance.setCompanyAuth(companyAuth);
                    //更新本地信息
                    User.setupLocalUser();
                    //审批状态 0-未认证 1-认证中 2-已认证 3-未通过
                    switch (personalAuth) {
                        // Each case replaces the listener from initView or from an earlier load. A
                        // status outside 0–3 keeps both the previous label and the previous
                        // listener.
                        case 0:
                            tv_approve_person.setText("未认证");
                            setOnClickSolveShake(tv_approve_person, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // flag 0 opens the detail with the photo picker and the submit
                                    // button enabled.
                                    bundle.putInt("flag", 0);
                                    startActivity(PersonApproveActivity.class, bundle);
                                }
                            });

                            break;
                        case 1:
                            tv_approve_person.setText("认证中");
                            setOnClickSolveShake(tv_approve_person, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Pending opens no screen; a tap only shows this message.
                                    ToastUtil.showShortToast("正在认证中,请稍后");
                                }
                            });
                            break;
                        case 2:
                            tv_approve_person.setText("已认证");
                            setOnClickSolveShake(tv_approve_person, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // Approved opens the detail read-only (flag 1), which hides
                                    // submission controls and fetches the earlier submission.
                                    bundle.putInt("flag", 1);
                                    startActivity(PersonApproveActivity.class, bundle);
                                }
                            });
                            break;
                        case 3:
                            tv_approve_person.setText("未通过");
                            setOnClickSolveShake(tv_approve_person, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    // Rejected becomes flag 2: the old submission is shown, and a
                                    // new picture can be submitted.
                                    bundle.putInt("flag", 2);
                                    startActivity(PersonApproveActivity.class, bundle);
                                }
                            });

                            break;
                    }
                    // Company status uses the same scale and flag mapping, but opens
                    // CompanyApproveActivity.
                    switch (companyAuth) {
                        case 0:
                            tv_approve_company.setText("未认证");
                            setOnClickSolveShake(tv_approve_company, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 0);
                                    startActivity(CompanyApproveActivity.class, bundle);
                                }
                            });
                            break;
                        case 1:
                            tv_approve_company.setText("认证中");
                            setOnClickSolveShake(tv_approve_company, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ToastUtil.showShortToast("正在认证中,请稍后");
                                }
                            });
                            break;
                        case 2:
                            tv_approve_company.setText("已认证");
                            setOnClickSolveShake(tv_approve_company, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 1);
                                    startActivity(CompanyApproveActivity.class, bundle);
                                }
                            });
                            break;
                        case 3:
                            tv_approve_company.setText("未通过");
                            setOnClickSolveShake(tv_approve_company, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 2);
                                    startActivity(CompanyApproveActivity.class, bundle);
                                }
                            });
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // On failure, the labels and initView listeners stay; theSameDeviece still
                // inspects the response.
                hideProgress();
                theSameDeviece(response);

            }
        });
    }
}
