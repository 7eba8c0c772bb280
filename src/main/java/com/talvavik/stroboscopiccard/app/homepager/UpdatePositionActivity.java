/*
 * Edits a job position and returns it to the caller, using the same flow as the phone screen. The
 * "key" extra fills the field, back finishes without a result, and confirm sends the trimmed text
 * back as "key" with RESULT_OK. Validation refuses empty input and input longer than eight
 * characters with a toast, and the screen stays open so the user can correct it.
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

public class UpdatePositionActivity extends BaseActivity {
    private EditText et;
    private TextView tvSure;
    /**
     * Caller-supplied value read from the "key" extra; null when the intent carries none.
     */
    private String key;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_update_bussiness);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        et = (EditText) findViewById(R.id.et);
        tvSure = (TextView) findViewById(R.id.tv_affirm);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            key = bundle.getString("key");
        }
        if (!TextUtils.isEmpty(key)) {
            et.setText(key);
        }

        setOnClickSolveShake(tvSure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty. The 8-character limit is measured after
                // trimming.
                if (et.getText().toString().trim().length() == 0) {
                    ToastUtil.showShortToast("请填写职位");
                } else if (et.getText().toString().trim().length() > 8) {
                    ToastUtil.showShortToast("职位最多为8个字符");
                } else {
                    Intent intent = new Intent();
                    // The value returned is the trimmed text, the same string whose length was
                    // checked.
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
