/*
 * Edits a phone number and returns it to the calling screen as an activity result. initView fills
 * the field from the "key" extra. The back icon finishes with no result. The confirm view,
 * registered through the base class's setOnClickSolveShake, sends the trimmed text back under the
 * same "key" extra with RESULT_OK, but only once it passes the 11-digit check. The caller
 * therefore both supplies and reads a single extra name.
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
import com.talvavik.stroboscopiccard.lib.util.TextUtil;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

public class UpdatePhoneActivity extends BaseActivity {
    private EditText et;
    private TextView tvSure;
    /**
     * Value passed in by the caller. It stays null when the intent has no extras or no "key"
     * entry.
     */
    private String key;


    @Override
    protected void initVariables() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {

        setContentView(R.layout.activity_update_phone);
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
        // Null and empty values both leave the field with whatever the layout provides.
        if (!TextUtils.isEmpty(key)) {
            et.setText(key);
        }

        setOnClickSolveShake(tvSure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = et.getText().toString();
                // Accepts only trimmed text of exactly 11 digits. Anything else shows a toast and
                // keeps the screen open.
                if (mobile.trim().length() == 11&& TextUtil.isDigit(mobile.trim())) {
                    Intent intent = new Intent();
                    // The returned text is trimmed, matching what was validated, so surrounding
                    // spaces typed by the user never reach the caller.
                    intent.putExtra("key", et.getText().toString().trim());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showShortToast("请输入正确的手机号");
                }
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
