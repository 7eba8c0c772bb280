/*
 * A fragment whose only action opens CustomizeActivity from tv_service and passes the jumpflag
 * value 2; it loads no data.
 */
package com.talvavik.stroboscopiccard.app.homepager.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CustomizeActivity;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;

/**
 * 定制服务：打开私人定制（CustomizeActivity）
 */
public class ServiceFragment extends BaseFragment {
    /**
     * Tag taken from the simple class name, so it follows any rename of the class.
     */
    public static final String TAG = ServiceFragment.class.getSimpleName();

    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        TextView tvService = findViewById(R.id.tv_service);
        setOnClickSolveShake(tvService, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not from the home page, as CardBackgroundSettingAcitivity also passes.
                Bundle bundle = new Bundle();
                // Changing 2 here alone would make this entry point differ from
                // CardBackgroundSettingAcitivity, which passes the same value.
                bundle.putInt("jumpflag", 2);
                startActivity(CustomizeActivity.class, bundle);
            }
        });
    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this fragment; it must contain tv_service, which initView looks up.
        return R.layout.fragment_service;
    }

    @Override
    protected void loadData() {

    }
}
