/*
 * Builds the profile screen. It shows the user's avatar, name, job, company and authentication
 * status, and a set of entry rows that each open another activity. Each entry goes through
 * setOnClickSolveShake and first calls showLoginDialog, going on only when that returns true. The
 * card background entry also needs a card image. The reward entry needs authentication status 2,
 * and otherwise shows the approval dialog, which initView builds before wiring any listener.
 * onResume re-reads the User singleton on every return to the screen, so changes made in other
 * activities appear.
 */
package com.talvavik.stroboscopiccard.app.mine.fragment;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CardBackgroundSettingAcitivity;
import com.talvavik.stroboscopiccard.app.homepager.DisPoseActivity;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.AccountSafetyActivity;
import com.talvavik.stroboscopiccard.app.mine.MineCardCaseActivity;
import com.talvavik.stroboscopiccard.app.mine.MineRewardListActivity;
import com.talvavik.stroboscopiccard.app.mine.MineTemplateActivity;
import com.talvavik.stroboscopiccard.app.mine.RankApproveActivity;
import com.talvavik.stroboscopiccard.app.mine.RewardListActivity;
import com.talvavik.stroboscopiccard.app.mine.TelePhoneActivity;
import com.talvavik.stroboscopiccard.app.mine.UserInfoActivity;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的fragment
 */
public class MineFragment extends BaseFragment {
    public static final String TAG = MineFragment.class.getSimpleName();
    private LinearLayout linerModelSelect;
    private ImageView ivNews;
    private CircleImageView ivHeader;
    private TextView tvName;
    private TextView tvJob;
    private TextView tvCompany;
    private TextView tvEdit;
    private TextView tv_visitor;
    private TextView tv_check;
    private TextView tv_status;
    private TextView tv;
    private TextView tv_friend;
    private LinearLayout linear_card_case;
    private LinearLayout linear_reward;
    private LinearLayout linear_model_select;
    private LinearLayout linear_bg_setting;
    private RelativeLayout relative_collect;
    private RelativeLayout relatvie_password;
    private RelativeLayout relative_user;
    private RelativeLayout relative_message;
    private RelativeLayout relative_login_out;
    /**
     * Created once in initApproveDialog, shown by the reward entry and dismissed by its own two
     * buttons.
     */
    private AlertDialog approveDialog;

    @Override
    protected void initVariables(Bundle savedInstanceState) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    protected void initView(View parent) {
        // Runs first so that approveDialog exists before any handler that refers to it is
        // registered.
        initApproveDialog();
        // linerModelSelect and linear_model_select are bound to the same view; the click handler
        // is attached through linear_model_select.
        linerModelSelect = (LinearLayout) findViewById(R.id.linear_model_select);
        ivNews = (ImageView) findViewById(R.id.iv_news);
        ivHeader = (CircleImageView) findViewById(R.id.iv_header);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvJob = (TextView) findViewById(R.id.tv_job);
        tvCompany = (TextView) findViewById(R.id.tv_company);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        tv_visitor = (TextView) findViewById(R.id.tv_visitor);
        tv_check = (TextView) findViewById(R.id.tv_check);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_friend = (TextView) findViewById(R.id.tv_friend);
        linear_card_case = (LinearLayout) findViewById(R.id.linear_card_case);
        linear_reward = (LinearLayout) findViewById(R.id.linear_reward);
        linear_model_select = (LinearLayout) findViewById(R.id.linear_model_select);
        linear_bg_setting = (LinearLayout) findViewById(R.id.linear_bg_setting);
        relative_collect = (RelativeLayout) findViewById(R.id.relative_collect);
        relative_user = (RelativeLayout) findViewById(R.id.relative_user);
        relative_message = (RelativeLayout) findViewById(R.id.relative_message);
        relative_login_out = (RelativeLayout) findViewById(R.id.relative_login_out);
        setOnClickSolveShake(linear_model_select, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(MineTemplateActivity.class);
                }
            }
        });
        setOnClickSolveShake(relative_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(RankApproveActivity.class);
                }
            }
        });
        setOnClickSolveShake(ivNews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(DisPoseActivity.class);
                }
            }
        });
        // This row opens AccountSafetyActivity; onResume makes it INVISIBLE whenever
        // showLoginDialog returns false.
        setOnClickSolveShake(relative_login_out, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(AccountSafetyActivity.class);
                }
            }
        });
        setOnClickSolveShake(linear_bg_setting, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    // An empty card image, either null or "", shows a toast instead of opening the
                    // background settings.
                    if (!TextUtils.isEmpty(User.getInstance().getCard_img())) {
                        startActivity(CardBackgroundSettingAcitivity.class);
                    } else {
                        ToastUtil.showShortToast("请先生成动景名片");
                    }
                }
            }
        });
        setOnClickSolveShake(relative_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(TelePhoneActivity.class);
                }
            }
        });
        // The avatar and the edit label, set just below, both open UserInfoActivity.
        setOnClickSolveShake(ivHeader, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(UserInfoActivity.class);
                }
            }
        });
        setOnClickSolveShake(tvEdit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(UserInfoActivity.class);
                }
            }
        });
        setOnClickSolveShake(relative_collect, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(RewardListActivity.class);
                }
            }
        });
        setOnClickSolveShake(linear_card_case, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    startActivity(MineCardCaseActivity.class);
                }
            }
        });
        setOnClickSolveShake(linear_reward, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if (b) {
                    User user = User.getInstance();
                    int personalAuth = user.getPersonalAuth();
                    int companyAuth = user.getCompanyAuth();
                    // Status 2 on either auth is enough; for example, personal 0 with company 2
                    // opens the reward list.
                    if (personalAuth == 2 || companyAuth == 2) {
                        startActivity(MineRewardListActivity.class);
                    } else {
                        // The isShowing check keeps a second click from calling show on an already
                        // visible dialog.
                        if (approveDialog != null && (!approveDialog.isShowing())) {
                            approveDialog.show();
                        }
                    }
                }
            }
        });

    }

    private void initApproveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ConfirmDialog);
        // Inflated with a null root because the dialog supplies its own container once setView is
        // called.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_approve, null);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tv_approve = (TextView) v.findViewById(R.id.tv_approve);
        setOnClickSolveShake(tvCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These handlers read the approveDialog field when clicked, after create has
                // assigned it, not when they are registered.
                if (approveDialog.isShowing()) {
                    approveDialog.dismiss();
                }
            }
        });
        setOnClickSolveShake(tv_approve, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approveDialog.isShowing()) {
                    approveDialog.dismiss();
                }
                // Dismisses first, then opens the same approval screen as the relative_user row.
                startActivity(RankApproveActivity.class);

            }
        });
        builder.setView(v);
        approveDialog = builder.create();
        // Cancelable, so the back key closes the dialog as well as the cancel button.
        approveDialog.setCancelable(true);
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the header reflects the User singleton's current values each
        // time the user comes back.
        boolean b = showLoginDialog();
        User user = User.getInstance();
        if (b) {
            // When showLoginDialog returns true but the user is not logged in, nothing is updated
            // and the views keep their earlier contents.
            if (user.isLogined()) {
                //初始化数据
                ImageLoader.loadImage(user.getHead_portrait(), this, ivHeader, R.mipmap.header_deful);
                tvName.setText(user.getFull_name());
                tvJob.setText(user.getJob());
                tvCompany.setText(user.getCompany());
                relative_login_out.setVisibility(View.VISIBLE);
                //0未认证1审核中2已认证3被驳回
                int personalAuth = user.getPersonalAuth();
                int companyAuth = user.getCompanyAuth();
                // The order of the checks sets priority 2, then 3, then 1; for example, personal 1
                // with company 3 shows the rejected label in FAAF19.
                if (personalAuth == 2 || companyAuth == 2) {
                    tv_status.setText("已认证");
                    tv_status.setTextColor(getResources().getColor(R.color.color_4B86F8));
                } else if (personalAuth == 3 || companyAuth == 3) {
                    tv_status.setText("未通过");
                    tv_status.setTextColor(getResources().getColor(R.color.color_FAAF19));
                } else if (personalAuth == 1 || companyAuth == 1) {
                    tv_status.setText("认证中");
                    tv_status.setTextColor(getResources().getColor(R.color.color_3BC5B8));
                } else if (personalAuth == 0 && companyAuth == 0) {
                    tv_status.setText("未认证");
                    tv_status.setTextColor(getResources().getColor(R.color.color_999999));
                }
            }
        } else {
            ImageLoader.loadImage(user.getHead_portrait(), this, ivHeader, R.mipmap.header_deful);
            tvName.setText(user.getFull_name());
            tvJob.setText(user.getJob());
            tvCompany.setText(user.getCompany());
            // INVISIBLE rather than GONE, so the hidden row keeps its space and the layout does
            // not shift.
            relative_login_out.setVisibility(View.INVISIBLE);
        }
    }
}
