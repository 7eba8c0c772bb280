/*
 * Approval-status screen whose back icon and back text both just finish it. Each time it resumes,
 * it looks up the personal, company and rank approval activities by fully qualified class name in
 * the application's shared sActivities map. It finishes whichever of them are present, so going
 * back from here does not return to those screens.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

/**
 * Description:认证状态界面
 */

public class ApproveStatusActivity extends BaseActivity {
    @Override
    protected void initVariables() {


    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_approve_status);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void loadData() {

    }
    /**
     * 关闭各认证界面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A missing entry comes back as null and is skipped, so any subset of the three screens,
        // including none, can be open when this runs.
        BaseActivity personApproveActivity = StroboscopiccardApplication.sActivities.get(PersonApproveActivity.class.getName());
        if (personApproveActivity != null) {
            personApproveActivity.finish();
        }
        BaseActivity companyApproveActivity = StroboscopiccardApplication.sActivities.get(CompanyApproveActivity.class.getName());
        if (companyApproveActivity != null) {
            companyApproveActivity.finish();
        }
        BaseActivity rankApproveActivity = StroboscopiccardApplication.sActivities.get(RankApproveActivity.class.getName());
        if (rankApproveActivity != null) {
            rankApproveActivity.finish();
        }
    }
}
