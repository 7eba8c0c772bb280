/*
 * Tab screen that switches among free, custom and service fragments inside fl_container and
 * highlights the icon of the chosen tab. Every switch runs one transaction that hides the fragment
 * held in mCacheFragment, then shows the target found by its tag or adds a new one. As a result,
 * each tab's fragment is created once and kept alive while hidden. mCacheFragment is the only
 * shared state: the tab switches, onResume and onPause all read it. The pause/resume pair copies
 * the activity's visibility onto that fragment's user-visible hint and menu visibility.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.fragment.CustomFragment;
import com.talvavik.stroboscopiccard.app.homepager.fragment.FreeFragment;
import com.talvavik.stroboscopiccard.app.homepager.fragment.ServiceFragment;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

/**
 * 模板类
 * 排版
 */

public class TemplateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivFree;
    private ImageView ivCustom;
    private ImageView ivService;
    private RelativeLayout relativeFree;
    private RelativeLayout relativeCustom;
    private RelativeLayout relativeService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_template);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivFree = (ImageView) findViewById(R.id.iv_free);
        ivCustom = (ImageView) findViewById(R.id.iv_custom);
        ivService = (ImageView) findViewById(R.id.iv_service);

        relativeFree = (RelativeLayout) findViewById(R.id.relative_free);
        relativeCustom = (RelativeLayout) findViewById(R.id.relative_custom);
        relativeService = (RelativeLayout) findViewById(R.id.relative_service);
        relativeFree.setOnClickListener(this);
        relativeCustom.setOnClickListener(this);
        relativeService.setOnClickListener(this);
        // The free tab is shown and highlighted before any tap, so mCacheFragment is non-null from
        // here on.
        freeShow();
        setlect(1);
    }

    /**
     * Resets all three icons to their default image, then swaps in the selected image for type 1
     * (free), 2 (custom) or 3 (service). Any other value leaves all three icons in the default
     * state. For example, setlect(2) ends with custom selected and free and service in the default
     * state.
     */
    private void setlect(int type) {
        ivCustom.setImageResource(R.mipmap.custom_deful);
        ivService.setImageResource(R.mipmap.servie_deful);
        ivFree.setImageResource(R.mipmap.free_deful);

        switch (type) {
            case 1:
                ivFree.setImageResource(R.mipmap.free_select);
                break;
            case 2:
                ivCustom.setImageResource(R.mipmap.custom_select);
                break;
            case 3:
                ivService.setImageResource(R.mipmap.service_select);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadData() {

    }



    @Override
    protected void onResume() {
        super.onResume();
        // Gives the visible hint back to the current tab when the activity returns to the
        // foreground. The check skips the call when the hint is already true.
        if (mCacheFragment != null && !mCacheFragment.getUserVisibleHint()) {
            mCacheFragment.setUserVisibleHint(true);
            mCacheFragment.setMenuVisibility(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the current tab as not visible while the activity is paused, so a fragment that
        // relies on the hint treats itself as off-screen.
        if (mCacheFragment != null && mCacheFragment.getUserVisibleHint()) {
            mCacheFragment.setUserVisibleHint(false);
            mCacheFragment.setMenuVisibility(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relative_free:
                setlect(1);
                freeShow();
                break;
            case R.id.relative_custom:
                setlect(2);
                FragmentManager customFragmentManager = getSupportFragmentManager();
                FragmentTransaction customFragmentTransaction = customFragmentManager.beginTransaction();
                // The outgoing tab is hidden in the same transaction that shows the new one, so
                // both changes land in a single commit.
                if (mCacheFragment != null) {
                    customFragmentTransaction.hide(mCacheFragment);
                    mCacheFragment.setMenuVisibility(false);
                    mCacheFragment.setUserVisibleHint(false);
                }
                // Looked up by tag first, so a custom fragment that already exists, including one
                // restored after recreation, is reused instead of being stacked on top.
                mCacheFragment = customFragmentManager.findFragmentByTag(CustomFragment.TAG);
                if (mCacheFragment != null) {
                    customFragmentTransaction.show(mCacheFragment);
                } else {
                    mCacheFragment = new CustomFragment();
                    customFragmentTransaction.add(R.id.fl_container, mCacheFragment, CustomFragment.TAG);
                }
                customFragmentTransaction.commit();
                break;
            case R.id.relative_service:
                setlect(3);
                FragmentManager serviceFragmentManager = getSupportFragmentManager();
                FragmentTransaction serviceFragmentTransaction = serviceFragmentManager.beginTransaction();
                if (mCacheFragment != null) {
                    serviceFragmentTransaction.hide(mCacheFragment);
                    mCacheFragment.setMenuVisibility(false);
                    mCacheFragment.setUserVisibleHint(false);
                }
                // Same reuse-by-tag rule as the custom branch, applied here to the service tab.
                mCacheFragment = serviceFragmentManager.findFragmentByTag(ServiceFragment.TAG);
                if (mCacheFragment != null) {
                    serviceFragmentTransaction.show(mCacheFragment);
                } else {
                    mCacheFragment = new ServiceFragment();
                    serviceFragmentTransaction.add(R.id.fl_container, mCacheFragment, ServiceFragment.TAG);
                }
                serviceFragmentTransaction.commit();
                break;
        }
        // Runs after every branch. mCacheFragment now holds the tab just selected, so only that
        // fragment gets the visible flags.
        mCacheFragment.setMenuVisibility(true);
        mCacheFragment.setUserVisibleHint(true);
    }

    /**
     * Called at start-up and for the free tab. Unlike the other branches, it also hides any custom
     * or service fragment by tag, because mCacheFragment is still null on the first call after a
     * recreation.
     */
    private void freeShow() {
        FragmentManager freeFragmentManager = getSupportFragmentManager();
        FragmentTransaction freeFragmentTransaction = freeFragmentManager.beginTransaction();
        if (mCacheFragment != null) {
            freeFragmentTransaction.hide(mCacheFragment);
            mCacheFragment.setMenuVisibility(false);
            mCacheFragment.setUserVisibleHint(false);
        }
        // After a recreation the manager restores every tab, the one shown last still visible.
        for (String tag : new String[]{CustomFragment.TAG, ServiceFragment.TAG}) {
            Fragment restored = freeFragmentManager.findFragmentByTag(tag);
            if (restored != null) freeFragmentTransaction.hide(restored);
        }
        // Reuses the free fragment if the manager already holds one under its tag, so only the
        // first call adds it.
        mCacheFragment = freeFragmentManager.findFragmentByTag(FreeFragment.TAG);
        if (mCacheFragment != null) {
            freeFragmentTransaction.show(mCacheFragment);
        } else {
            mCacheFragment = new FreeFragment();
            freeFragmentTransaction.add(R.id.fl_container, mCacheFragment, FreeFragment.TAG);
        }
        freeFragmentTransaction.commit();
    }

    /**
     * Fragment currently shown in fl_container. It is null only until the first freeShow call.
     */
    private Fragment mCacheFragment;
}
