/*
 * Edit screen for a company address. It fills the field from the string extra key, and on confirm
 * it hands back the trimmed text under that same key with RESULT_OK, then closes. If the text is
 * empty after trimming, a prompt toast appears and nothing is returned. Leaving through the back
 * icon sets no result, so the caller sees RESULT_CANCELED, and only a caller that started this
 * screen for a result gets the value.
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

public class UpdateCompanyAddressActivity extends BaseActivity {
    private EditText et;
    private TextView tvSure;
    private String key;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_company_address);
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
        // A missing or empty extra leaves the field as the layout defines it.
        if (!TextUtils.isEmpty(key)) {
            et.setText(key);

        }
        setOnClickSolveShake(tvSure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    ToastUtil.showShortToast("请输入公司地址");
                } else {
                    Intent intent = new Intent();
                    // The returned value is the trimmed text, so the input "  abc  " is sent back
                    // as "abc".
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
