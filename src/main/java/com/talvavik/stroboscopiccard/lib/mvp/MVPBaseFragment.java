package com.talvavik.stroboscopiccard.lib.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvavik.stroboscopiccard.lib.base.BaseFragment;

public abstract class MVPBaseFragment<P extends MVPBasePresenter> extends BaseFragment {
    private P mP;

    @NonNull
    public abstract P createPresenter();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created before super.onCreateView, so anything that call triggers already sees the
        // presenter. A view made again (e.g. back from the back stack) releases the old one first.
        if (mP != null) {
            mP.cancel();
            mP.detachView();
        }
        mP = createPresenter();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    public P getPresenter(){
        // Null before onCreateView and after onDestroy.
        return mP;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mP != null) {
            mP.cancel();
            mP.detachView();
            mP=null;
        }

    }
}
