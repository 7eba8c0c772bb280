/*
 * Lets the user choose between two card types. One choice starts the card.io activity with fixed
 * arguments, and the other opens WriteCardInfoActivity with a jumpflag extra of 2. Both choices
 * leave this screen open underneath, so pressing back returns here, while the back icon finishes
 * it.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

import io.card.payment.CardIOActivity;

/**
 * 选择你的名片
 */

public class SelectInfoCardActivity extends BaseActivity {


    private ImageView ivBack;
    private TextView tv_stroboscopic_card;
    private TextView tv_normal_card;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_select_info_card);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_stroboscopic_card = (TextView) findViewById(R.id.tv_stroboscopic_card);
        tv_normal_card = (TextView) findViewById(R.id.tv_normal_card);


        setOnClickSolveShake(tv_stroboscopic_card, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three trailing arguments go unchanged to card.io's static starter, which
                // defines their meaning.
                CardIOActivity.activityStart(SelectInfoCardActivity.this,0xFF00C5DC,40,1);

            }
        });
        setOnClickSolveShake(tv_normal_card, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd=new Bundle();
                // This key is spelled all in lower case, and bundle keys are case-sensitive, so
                // the receiving screen must read this exact spelling.
                bd.putInt("jumpflag",2);
                startActivity(WriteCardInfoActivity.class,bd);

            }
        });

    }
    @Override
    protected void loadData() {

    }
}
