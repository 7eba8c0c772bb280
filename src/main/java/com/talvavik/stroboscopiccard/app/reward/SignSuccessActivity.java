/*
 * Confirms a sign-up, which sign() in RewardDetailActivity opens after a 200 reply. Loads no data.
 */
package com.talvavik.stroboscopiccard.app.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

/***
 * 报名成功
 */
public class SignSuccessActivity extends BaseActivity {
    private TextView tvCommit;
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_sign_success);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
       tvCommit= (TextView) findViewById(R.id.tv_commit);
        // The commit button only finishes this screen, the same as the back arrow.
        setOnClickSolveShake(tvCommit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
