/*
 * Hosts the app's four bottom tabs, switching the home, reward, search and mine fragments inside
 * one container by hiding the fragment held in mCacheFragment and then showing or adding the
 * fragment tagged for the chosen tab. The radio group drives every switch through
 * onCheckedChanged, while onNewIntent and the home fragment's RbSelectListener callbacks only
 * check a button and let that listener do the work. A Umeng share board builds a web card from the
 * current User and reports results through a listener that holds the activity weakly. Back presses
 * use a two-second double-press window cleared by the handler, and the exit flag set there makes
 * onDestroy reset the local user and end the process.
 */
package com.talvavik.stroboscopiccard;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talvavik.stroboscopiccard.app.homepager.fragment.NewHomePaperFragment;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.fragment.MineFragment;
import com.talvavik.stroboscopiccard.app.reward.fragment.RewardFragment;
import com.talvavik.stroboscopiccard.app.search.SearchFragment;
import com.talvavik.stroboscopiccard.app.splash.SplashActivity;
import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.receiver.NetworkReceiver;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, Handler.Callback, NewHomePaperFragment.RbSelectListener {
    private ShareAction mShareAction;
    private CustomShareListener mShareListener;
    /**
     * Bound to this activity's handleMessage; its only use is clearing canFinish after the
     * back-press window.
     */
    Handler handler = new Handler(this);
    private ImageView ivShare;
    private Toast exitToast;
    /**
     * True only during the two seconds after a first back press; a second press in that window
     * finishes the activity.
     */
    private boolean canFinish = false;
    /**
     * The fragment currently shown in fl_container; each tab switch hides it before replacing it,
     * and onResume and onPause toggle its visibility hints.
     */
    private Fragment mCacheFragment;
    private RadioGroup mRgNavigation;
    private RadioButton mRbPaper;
    private RadioButton mRbName;
    private RadioButton mRbSearch;
    private RadioButton mRbMine;
    /**
     * Share content rebuilt on each share-board click, so it always carries the User data current
     * at that moment.
     */
    private UMWeb web;
    // 用于判断是退出APP还是注销用户
    private boolean mIsExitApp = false;

    //设置ryedio跳转新的页面
    @Override
    protected void onNewIntent(Intent intent) {
        // getInt returns 0 when jumpFlag is absent, so such an intent leaves the tab unchanged; 1
        // selects the reward tab and 2 the home tab, and checking the button fires
        // onCheckedChanged to swap fragments.
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int jumpFlag = extras.getInt("jumpFlag");
            if (jumpFlag == 1) {
                mRbName.setChecked(true);
            } else if(jumpFlag == 2) {
                mRbPaper.setChecked(true);
            }

        }
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        mShareListener = new CustomShareListener(this);
        mRbPaper = (RadioButton) findViewById(R.id.rb_papger);
        mRbName = (RadioButton) findViewById(R.id.rb_name);
        mRbSearch = (RadioButton) findViewById(R.id.rb_search);
        mRbMine = (RadioButton) findViewById(R.id.rb_mine);
        mRgNavigation = (RadioGroup) findViewById(R.id.rg_viewgroup);
        // The listener must be set before the default check below, otherwise checking rb_papger
        // would not add the home fragment and the container would stay empty.
        mRgNavigation.setOnCheckedChangeListener(this);
        ivShare = (ImageView) findViewById(R.id.iv_share);
        // 设置默认选中的按钮
        mRbPaper.setChecked(true);
        //初始化分享面板
        mShareAction = new ShareAction(this).setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE
                , SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        // Labels are matched against the board entry's mShowWord; any other entry
                        // shares a link card built from the user's card_weixin_url and full name
                        // to the platform that was clicked.
                        if (snsPlatform.mShowWord.equals("复制文本")) {
                            Toast.makeText(MainActivity.this, "复制文本按钮", Toast.LENGTH_LONG).show();
                        } else if (snsPlatform.mShowWord.equals("复制链接")) {
                            Toast.makeText(MainActivity.this, "复制链接按钮", Toast.LENGTH_LONG).show();
                        } else {
                            // 分享url
                            String url = User.getInstance().getCard_weixin_url();
                            web = new UMWeb(url);
                            web.setTitle(User.getInstance().getFull_name() + "的名片");//标题
                            web.setDescription("动景名片 品牌可鉴");//描述
                            web.setThumb(new UMImage(MainActivity.this, R.mipmap.appicon));
                            // 分享
                            new ShareAction(MainActivity.this)
                                    .withMedia(web)
                                    .setPlatform(share_media)
                                    .setCallback(mShareListener)
                                    .share();
                        }
                    }
                });

        // The share board opens only when showLoginDialog returns true.
        setOnClickSolveShake(ivShare, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开分享前 判断用户是否登录
                if (showLoginDialog()){
                    mShareAction.open();
                }

            }
        });

    }

    /**
     * 选中打赏标签
     *
     */
    @Override
    public void rewardSelect () {
        // Called by NewHomePaperFragment through RbSelectListener; checking rb_name routes through
        // onCheckedChanged, which shows RewardFragment.
        mRbName.setChecked(true);
    }

    /**
     * 选中搜索标签
     *
     */
    @Override
    public void searchSelect () {
        // Same route as rewardSelect, ending with SearchFragment shown.
        mRbSearch.setChecked(true);
    }

    @Override
    protected void loadData() {
        // Registered here and unregistered in onDestroy with the same singleton instance; Android
        // throws IllegalArgumentException when unregistering a receiver that is not registered, so
        // the two calls must stay paired.
        registerNetworkReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(NetworkReceiver.getInstance());
        if(exitToast != null) {
            exitToast.cancel();
        }
        handler = null;
        // mIsExitApp becomes true only on a confirmed double back press, so any other destroy path
        // skips the user reset and the process exit.
        if (mIsExitApp) {
            //退出application
            User.setupLocalUser();
            System.exit(0);
        }
    }

    /**
     * 注册网络广播接收者<br>
     *
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        //连接改变
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(NetworkReceiver.getInstance(), filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting defers the work until the view's message queue runs; the splash activity is
        // looked up by class name in the application's activity map and is null once it is gone.
        mRbMine.post(new Runnable() {
            @Override
            public void run() {
                BaseActivity splashActivity = StroboscopiccardApplication.sActivities.get(SplashActivity.class.getName());
                if (splashActivity != null) {
                    splashActivity.finish();
                }
            }
        });
        // Restores the hint that onPause cleared, so the fragment on screen is told it is visible
        // again.
        if (mCacheFragment != null && !mCacheFragment.getUserVisibleHint()) {
            // 手动将Fragment的用户可见性设置为true
            mCacheFragment.setUserVisibleHint(true);
            mCacheFragment.setMenuVisibility(true);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // 当内存不足时，Activity会销毁，Fragment未销毁时的显示隐藏问题
        for (int i = 0; i < mRgNavigation.getChildCount(); i++) {
            RadioButton mTab = (RadioButton) mRgNavigation.getChildAt(i);
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag((String) mTab.getTag());
            FragmentTransaction ft = fm.beginTransaction();
            if (fragment != null && !mTab.isChecked()) {
                ft.hide(fragment);
            }
            ft.commit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirror of onResume: the shown fragment is told it is hidden while the activity is
        // paused.
        if (mCacheFragment != null && mCacheFragment.getUserVisibleHint()) {
            // 手动将Fragment的用户可见性设置为false
            mCacheFragment.setUserVisibleHint(false);
            mCacheFragment.setMenuVisibility(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 0 ms shows the toast, sets canFinish and schedules message 111
        // at 2000 ms; a second press at 1500 ms sets mIsExitApp and finishes, while a press at
        // 2500 ms finds the flag cleared and shows the toast again.
        if (canFinish) {
            // The pending hint toast is cancelled so it does not outlive the activity.
            if(exitToast != null) {
                exitToast.cancel();
            }
            mIsExitApp = true;
            super.onBackPressed();
        } else {
            if(exitToast != null) {
                exitToast.cancel();
            }
            exitToast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
            exitToast.setGravity(Gravity.CENTER,0,0);
            exitToast.show();
            canFinish = true;
            // 111 is the only what value handleMessage acts on.
            handler.sendEmptyMessageDelayed(111, 2000);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every case repeats the same steps: hide the current fragment and clear its hints, find
        // the target by tag, show it if it was already added or add a new instance under that tag
        // so later lookups find it, then commit.
        switch (checkedId) {
            case R.id.rb_papger:
                // 首页
                FragmentManager homePageFragmentManager = getSupportFragmentManager();
                FragmentTransaction homePageFragmentTransaction = homePageFragmentManager.beginTransaction();
                if (mCacheFragment != null) {
                    // 隐藏当前的Fragment
                    homePageFragmentTransaction.hide(mCacheFragment);
                    mCacheFragment.setMenuVisibility(false);
                    mCacheFragment.setUserVisibleHint(false);
                }
                // 查找当前需要的Fragment
                mCacheFragment = homePageFragmentManager.findFragmentByTag(NewHomePaperFragment.TAG);
                if (mCacheFragment != null) {
                    // 该Fragment已被添加过，
                    homePageFragmentTransaction.show(mCacheFragment);
                } else {
                    // 没有添加过
                    mCacheFragment = new NewHomePaperFragment();
                    homePageFragmentTransaction.add(R.id.fl_container, mCacheFragment, NewHomePaperFragment.TAG);
                }
                //设置标签选择回调
                if (mCacheFragment instanceof NewHomePaperFragment) {
                    ((NewHomePaperFragment)mCacheFragment).setRbSelectListener(this);
                }
                // 提交事务
                homePageFragmentTransaction.commit();
                break;
            case R.id.rb_name:
                // 打赏
                FragmentManager rewardFragmentManager = getSupportFragmentManager();
                FragmentTransaction rewardFragmentTransaction = rewardFragmentManager.beginTransaction();
                if (mCacheFragment != null) {
                    rewardFragmentTransaction.hide(mCacheFragment);
                    mCacheFragment.setMenuVisibility(false);
                    mCacheFragment.setUserVisibleHint(false);
                }
                mCacheFragment = rewardFragmentManager.findFragmentByTag(RewardFragment.TAG);
                if (mCacheFragment != null) {
                    rewardFragmentTransaction.show(mCacheFragment);
                } else {
                    mCacheFragment = new RewardFragment();
                    rewardFragmentTransaction.add(R.id.fl_container, mCacheFragment, RewardFragment.TAG);
                }
                rewardFragmentTransaction.commit();
                break;
            case R.id.rb_search:
                // 搜索（发现）
                FragmentManager SearchFragmentManager = getSupportFragmentManager();
                FragmentTransaction SearchFragmentTransaction = SearchFragmentManager.beginTransaction();
                if (mCacheFragment != null) {
                    SearchFragmentTransaction.hide(mCacheFragment);
                    mCacheFragment.setMenuVisibility(false);
                    mCacheFragment.setUserVisibleHint(false);
                }
                mCacheFragment = SearchFragmentManager.findFragmentByTag(SearchFragment.TAG);
                if (mCacheFragment != null) {
                    SearchFragmentTransaction.show(mCacheFragment);
                } else {
                    mCacheFragment = new SearchFragment();
                    SearchFragmentTransaction.add(R.id.fl_container, mCacheFragment, SearchFragment.TAG);
                }
                SearchFragmentTransaction.commit();
                break;
            case R.id.rb_mine:
                // 个人中心（我）
                FragmentManager mineFragmentManager = getSupportFragmentManager();
                FragmentTransaction mineFragmentTransaction = mineFragmentManager.beginTransaction();
                if (mCacheFragment != null) {
                    mineFragmentTransaction.hide(mCacheFragment);
                    mCacheFragment.setMenuVisibility(false);
                    mCacheFragment.setUserVisibleHint(false);
                }
                mCacheFragment = mineFragmentManager.findFragmentByTag(MineFragment.TAG);
                if (mCacheFragment != null) {
                    mineFragmentTransaction.show(mCacheFragment);
                } else {
                    mCacheFragment = new MineFragment();
                    mineFragmentTransaction.add(R.id.fl_container, mCacheFragment, MineFragment.TAG);
                }
                mineFragmentTransaction.commit();
                break;
        }
        //需要手动将Fragment的用户可见性设置为true
        mCacheFragment.setMenuVisibility(true);
        mCacheFragment.setUserVisibleHint(true);

    }
    /*分享回调接口*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also handed to the Umeng share API, which is how results from
        // platform apps opened for sharing get back to it.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what){
            // Closes the double-press window opened in onBackPressed.
            case 111:
                canFinish = false;
                break;
        }
        // Returning false means the Handler's own handleMessage still runs after this callback.
        return false;
    }

    /**
     * Static with a WeakReference so a pending share callback does not keep the activity alive;
     * mActivity.get() returns null once the activity has been collected.
     */
    private static class CustomShareListener implements UMShareListener {
        private WeakReference<MainActivity> mActivity;
        private CustomShareListener(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }
        @Override
        public void onResult(SHARE_MEDIA platform) {
            // WeIbo-free favourites get their own success text; for the platforms listed below no
            // success toast appears at all.
            if (platform.name().equals("WEIXIN_FAVORITE")) {
                Toast.makeText(mActivity.get(), platform + " 收藏成功啦", Toast.LENGTH_SHORT).show();
            } else {
                if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                        && platform != SHARE_MEDIA.EMAIL
                        && platform != SHARE_MEDIA.FLICKR
                        && platform != SHARE_MEDIA.FOURSQUARE
                        && platform != SHARE_MEDIA.TUMBLR
                        && platform != SHARE_MEDIA.POCKET
                        && platform != SHARE_MEDIA.PINTEREST
                        && platform != SHARE_MEDIA.INSTAGRAM
                        && platform != SHARE_MEDIA.GOOGLEPLUS
                        && platform != SHARE_MEDIA.YNOTE
                        && platform != SHARE_MEDIA.EVERNOTE) {
                    Toast.makeText(mActivity.get(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
                }
            }
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // Same exclusion list as onResult, so those platforms show neither success nor failure
            // toasts.
            if (platform != SHARE_MEDIA.MORE && platform != SHARE_MEDIA.SMS
                    && platform != SHARE_MEDIA.EMAIL
                    && platform != SHARE_MEDIA.FLICKR
                    && platform != SHARE_MEDIA.FOURSQUARE
                    && platform != SHARE_MEDIA.TUMBLR
                    && platform != SHARE_MEDIA.POCKET
                    && platform != SHARE_MEDIA.PINTEREST
                    && platform != SHARE_MEDIA.INSTAGRAM
                    && platform != SHARE_MEDIA.GOOGLEPLUS
                    && platform != SHARE_MEDIA.YNOTE
                    && platform != SHARE_MEDIA.EVERNOTE) {
                Toast.makeText(mActivity.get(), platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
            }
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // Cancellation toasts for every platform, with no exclusion list.
            Toast.makeText(mActivity.get(), platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    }

}
