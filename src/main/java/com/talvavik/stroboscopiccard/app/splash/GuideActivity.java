/*
 * Shows a four-page image guide on the first run of the app, then opens SplashActivity. initView
 * reads a boolean from the "guide_info" preferences first. If the flag is set, the activity goes
 * straight on to SplashActivity and finishes, so the banners never get a listener or pages.
 * Otherwise the foreground banner gets its pages and its enter button. Tapping that button writes
 * the flag, so every later launch skips the guide.
 */
package com.talvavik.stroboscopiccard.app.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;

import java.util.ArrayList;
import java.util.List;

/**
* 开机引导页
*/
public class GuideActivity extends BaseActivity {
    private static final String TAG=GuideActivity.class.getSimpleName();

    /**
     * Gets only a white background each time the activity resumes; it never receives pages.
     */
    private BGABanner mBackgroundBanner;
    /**
     * Carries the guide pages and the enter button that ends the guide.
     */
    private BGABanner mForegroundBanner;

    private void setListener() {
        // Binds R.id.btn_guide_enter as the enter view and passes 0 as the skip view id, so the
        // delegate below is the only way out of the guide.
        mForegroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, 0, new BGABanner.GuideDelegate() {
            @Override
            public void onClickEnterOrSkip() {
                /*
                用户点击跳过或者进入按钮告诉引导过了,以及点击跳过或者进入按钮后发生的动作
                 */
                SharePrefTool.getInstance("guide_info").putBoolean("guide",true);

                // The flag is written before leaving, so initView takes the "guided" branch on the
                // next launch.
                startActivity(new Intent(GuideActivity.this, SplashActivity.class));
                // Finishing removes the guide from the back stack, so Back from the splash screen
                // cannot return to it.
                GuideActivity.this.finish();
            }
        });
    }

    /**
     * Builds one image view per guide page, in display order, four pages in all.
     */
    private void processLogic() {
        List<View> views = new ArrayList<>();

        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.boot_page01));
        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.boot_page02));
        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.boot_page03));
        views.add(BGABannerUtil.getItemImageView(this, R.mipmap.boot_page04));
        mForegroundBanner.setData(views);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mBackgroundBanner.setBackgroundResource(R.color.colorWhite);

    }
    /*
    初始化变量
     */
    @Override
    protected void initVariables() {

    }

    /*
    初始化View
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);

        mBackgroundBanner = (BGABanner) findViewById(R.id.banner_guide_background);
        mForegroundBanner = (BGABanner) findViewById(R.id.banner_guide_foreground);
        // Defaults to false, so a fresh install or cleared app data shows the guide again.
        boolean guide = SharePrefTool.getInstance("guide_info").getBoolean("guide", false);
        if (guide){//引导过
            startActivity(SplashActivity.class);
            // Finishing right away keeps this activity off the back stack when the guide is
            // skipped.
            finish();
        }else {//没有引导过
            setListener();
            processLogic();
        }
    }

    /*
    加载网络数据
     */
    @Override
    protected void loadData() {


    }


}
