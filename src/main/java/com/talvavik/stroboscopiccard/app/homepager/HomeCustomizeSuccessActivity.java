/*
 * Confirmation screen shown after a template customisation. Its commit button returns to
 * MainActivity with a jumpFlag extra of 2 and closes itself. Each time it resumes, it finishes any
 * live CustomizeActivity so that screen is not left underneath it.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

/**
 * 首页--》定制模版-->成功确认
 */

public class HomeCustomizeSuccessActivity extends BaseActivity {

    private TextView tvCommit;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_customize_success);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        setOnClickSolveShake(tvCommit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                // Bundle keys are case-sensitive, so any reader must use the exact spelling
                // jumpFlag.
                bd.putInt("jumpFlag",2);
                startActivity(MainActivity.class,bd);
                finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // sActivities is keyed by class name. A null result means the customise screen is already
        // gone, and nothing is finished.
        BaseActivity activity = StroboscopiccardApplication.sActivities.get(CustomizeActivity.class.getName());
        if(activity != null){
            activity.finish();
        }
    }
}
