/*
 * Base Activity that owns one presenter: onCreate builds it through createPresenter and then runs
 * loadDataWithP, and onDestroy cancels the presenter, detaches its view and drops it.
 */
package com.talvavik.stroboscopiccard.lib.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talvavik.stroboscopiccard.lib.base.BaseActivity;

/**
 * 作为Activity的父类,提供Presenter
 *
 * @param <P> 传递需要用到的Presenter子类
 */

public abstract class MVPBaseActivity<P extends MVPBasePresenter> extends BaseActivity {
    private P mP;

    /**
     * 提供Present
     *
     * @return 泛型类型
     */
    @NonNull
    public abstract P createPresenter();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //初始化获取到我们传递的Presenter的一个对象
        mP = createPresenter();
        try {
            // Any exception from loadDataWithP is printed and swallowed, so the Activity still
            // finishes being created.
            loadDataWithP();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is final and empty, so subclasses put their loading in loadDataWithP instead.
     */
    @Override
    protected final void loadData() {
    }

    protected abstract void loadDataWithP();



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public P getPresenter() {
        // Before onCreate or after onDestroy, mP is null, and each call then returns a new
        // presenter that is not stored.
        return mP==null?createPresenter():mP;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mP != null) {
            mP.cancel();
            mP.detachView();
            mP=null;
        }
    }
}
