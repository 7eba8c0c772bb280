/*
 * A fragment whose only action opens CardBackgroundSettingAcitivity, with no extras, from the
 * tv_custom view in fragment_custom; it loads no data.
 */
package com.talvavik.stroboscopiccard.app.homepager.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CardBackgroundSettingAcitivity;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;

/**
 * 定制模板：用自己的素材设置名片背景（CardBackgroundSettingAcitivity）
 */
public class CustomFragment extends BaseFragment {
    /**
     * Tag taken from the simple class name, usable to find this fragment in a FragmentManager.
     */
    public static final String TAG = CustomFragment.class.getSimpleName();

    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        TextView tvCustom = findViewById(R.id.tv_custom);
        setOnClickSolveShake(tvCustom, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No Bundle is passed, so the background screen starts with no extras from this
                // page.
                startActivity(CardBackgroundSettingAcitivity.class);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_custom;
    }

    @Override
    protected void loadData() {

    }
}
