/*
 * Edit screen for a person's name. It pre-fills the field from the string extra key, and
 * confirming returns the trimmed text under that key with RESULT_OK, then closes. Input that is
 * empty after trimming shows a prompt toast and returns nothing. Leaving through the back icon
 * sets no result, so the caller receives RESULT_CANCELED, and the value reaches only a caller that
 * started this screen for a result.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

public class UpdateNameActivity extends BaseActivity {
    private EditText et;
    private TextView tvSure;
    private String key;


    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_name);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et = (EditText) findViewById(R.id.et);
        tvSure = (TextView) findViewById(R.id.tv_affirm);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            key = extras.getString("key");
        }
        // A missing or empty extra leaves the field at its layout default.
        if (!TextUtils.isEmpty(key)) {
            et.setText(key);

        }
        setOnClickSolveShake(tvSure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the trimmed copy decides emptiness. The returned value re-reads the field
                // and trims it again, so "  abc  " is returned as "abc".
                String str = et.getText().toString();
                if (TextUtils.isEmpty(str.trim())) {
                    ToastUtil.showShortToast("请输入姓名");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("key", et.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

    }

    @Override
    protected void loadData() {

    }

}
