/*
 * Loads a stored card page into a WebView and wires three share buttons to one shareImageNet call,
 * each with a different platform. On every resume it posts a task that finishes any of five
 * earlier activities found in the application's sActivities map. The outcome of each share is
 * reported as a toast through shareListener, and onActivityResult forwards results to UMShareAPI.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;

import io.card.payment.CardIOActivity;

/**
 * Shows the card page just saved (the "url" in the "Share_URL" preferences) and lets the user share
 * their own card link (card_weixin_url) to WeChat, WeChat Moments or QQ.
 */
public class AlreadySaveActivity extends BaseActivity {

    private ImageView ivWx;
    private ImageView ivFirend;
    private ImageView ivQQ;

    @Override
    protected void initVariables() {

    }
    /**
     * The link that is shared, taken from User's card_weixin_url in initView; it is not the page
     * shown in the WebView.
     */
    private String url;
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_already_save);
        //获取我的名片信息
        ((WebView) findViewById(R.id.webview)).loadUrl(SharePrefTool.getInstance("Share_URL").getString("url", ""));
        url = User.getInstance().getCard_weixin_url();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Read once here; a later change to User's name is not reflected in shares from this
        // screen.
        full_name = User.getInstance().getFull_name();
        ivWx = (ImageView) findViewById(R.id.iv_wx);
        ivFirend = (ImageView) findViewById(R.id.iv_friend);
        ivQQ = (ImageView) findViewById(R.id.iv_qq);
        setOnClickSolveShake(ivWx, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageNet(SHARE_MEDIA.WEIXIN.toSnsPlatform());
            }
        });
        setOnClickSolveShake(ivFirend, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageNet(SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform());
            }
        });
        setOnClickSolveShake(ivQQ, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareImageNet(SHARE_MEDIA.QQ.toSnsPlatform());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting the task to ivWx makes it run on the main thread after onResume returns.
        // Activities are looked up by class name, and a missing entry is skipped, so the task can
        // run again on each resume without harm.
        ivWx.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity baseActivity = StroboscopiccardApplication.sActivities.get(SelectInfoCardActivity.class.getName());
                if(baseActivity != null) {
                    baseActivity.finish();
                }
                BaseActivity baseActivity1 = StroboscopiccardApplication.sActivities.get(CardIOActivity.class.getName());
                if (baseActivity1 != null) {
                    baseActivity1.finish();
                }
                BaseActivity baseActivity2 = StroboscopiccardApplication.sActivities.get(NewReleaseCardActivity.class.getName());
                if (baseActivity2 != null) {
                    baseActivity2.finish();
                }
                BaseActivity baseActivity3 = StroboscopiccardApplication.sActivities.get(CardBackgroundSettingAcitivity.class.getName());
                if (baseActivity3 != null) {
                    baseActivity3.finish();

                }
                BaseActivity baseActivity4 = StroboscopiccardApplication.sActivities.get(CardPreviewActivity.class.getName());
                if (baseActivity4 != null) {
                    baseActivity4.finish();
                }
            }
        });
    }

    private String full_name;

    /**
     * Only p.mPlatform is used from the SnsPlatform. The title is full_name followed by "的名片", so
     * a null full_name gives "null的名片" through Java string concatenation.
     */
    public void shareImageNet(SnsPlatform p) {
        UMWeb web = new UMWeb(url);
        web.setTitle(full_name+"的名片");//标题
        web.setThumb(new UMImage(this,R.mipmap.appicon));
        web.setDescription("动景名片 品牌可鉴");
        //设置多媒体内容

        new ShareAction(this).withMedia(web)
                .setPlatform(p.mPlatform).setCallback(shareListener).share();
    }
    /**
     * onStart does nothing; success, error and cancel each show a long toast, and the error toast
     * appends t.getMessage().
     */
    private UMShareListener shareListener =new UMShareListener() {
        /**
         * 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        /**
         * 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(AlreadySaveActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }

        /**
         * 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(AlreadySaveActivity.this,"失败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        /**
         * 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(AlreadySaveActivity.this,"取消了",Toast.LENGTH_LONG).show();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK's screens report back through this activity, so the result is passed on to
        // UMShareAPI after the base handling.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadData() {

    }
}
