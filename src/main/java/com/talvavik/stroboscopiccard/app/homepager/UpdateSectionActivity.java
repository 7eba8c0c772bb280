/*
 * Edits a department name and returns it to the caller. The "key" extra fills the field, back
 * finishes with no result, and confirm returns the trimmed text under "key" with RESULT_OK. The
 * only check is that the trimmed text is not empty; unlike the position screen, no length limit is
 * applied.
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

public class UpdateSectionActivity extends BaseActivity {
    private EditText et;
    private TextView tvSure;
    /**
     * Holds the "key" extra; null when the intent has no extras or no such entry.
     */
    private String key;


    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_update_section);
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
                // Trimming before the emptiness test means whitespace-only input is refused with a
                // toast and the screen stays open.
                if (TextUtils.isEmpty(et.getText().toString().trim())) {
                    ToastUtil.showShortToast("请输入部门");
                }else {
                    Intent intent = new Intent();
                    // The trimmed text is what the caller receives, so leading and trailing spaces
                    // are dropped.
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
