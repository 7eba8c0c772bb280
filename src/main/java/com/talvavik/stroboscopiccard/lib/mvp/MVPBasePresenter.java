/*
 * Presenter base that holds its view from construction until detachView clears it; after that,
 * isViewAttached is false and getView returns null, and subclasses supply cancel from Cancelable.
 */
package com.talvavik.stroboscopiccard.lib.mvp;

import android.support.annotation.NonNull;
import android.support.annotation.UiThread;

/**
 * Presenter的基类
 *
 */

public abstract class MVPBasePresenter<V extends MVPBaseView> implements Cancelable{
    
    private V v;

    @UiThread
    public MVPBasePresenter(@NonNull V view) {
        this.v = view;
    }

    @UiThread
    public V getView() {
        return v;
    }


    @UiThread
    public boolean isViewAttached() {
        return v != null;
    }

    @UiThread
    public void detachView() {
        if (v != null) {
            v = null;
        }
}


}
