/*
 * Confirms that a reward was released. The button's label and action depend on the int "jumpflag"
 * extra, and every resume finishes any registered MineRewardDetailActivity so it is no longer in
 * the back stack.
 */
package com.talvavik.stroboscopiccard.app.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.mine.MineRewardDetailActivity;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

/***
 * 释放悬赏成功页
 */
public class RewardSuccessAcitivity extends BaseActivity {
    private TextView tvCommit;
    private int jumpflag;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_reward_success_acitivity);
        // The launching intent must carry extras; the key here is lowercase "jumpflag", while the
        // flag passed on to MainActivity uses "jumpFlag".
        jumpflag = getIntent().getExtras().getInt("jumpflag");
        //返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvCommit = (TextView) findViewById(R.id.tv_commit);
        if (jumpflag == 1) {
            tvCommit.setText("悬赏列表");
        } else {
            tvCommit.setText("返回");
        }
        setOnClickSolveShake(tvCommit, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With jumpflag 1 the click opens MainActivity with jumpFlag 1 and then finishes;
                // any other value only finishes.
                if (jumpflag == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpFlag", 1);
                    startActivity(MainActivity.class, bundle);
                    finish();
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // 关闭仍打开的悬赏详情页
        BaseActivity target = StroboscopiccardApplication.sActivities.get(MineRewardDetailActivity.class.getName());
        if (target != null) {
            target.finish();
        }
    }


    @Override
    protected void loadData() {

    }

}
