/*
 * Declares what a progress display must offer: setting or changing its message, a dismiss
 * listener, whether the back key can cancel it, and calls to show, hide or dismiss it.
 */
package com.talvavik.stroboscopiccard.widgets;

import android.content.DialogInterface;

public interface ProgressInterface {
    /**
     * Implicitly public static final, and it equals "ProgressInterface".
     */
    String TAG = ProgressInterface.class.getSimpleName();

    /**
     * 设置文字信息
     */
    void setMessage( final String message );

    /**
     * 动态更改文字信息
     */
    void changeMessage( final String message );

    /**
     * 设置监听
     */
    void setDismissListener( DialogInterface.OnDismissListener onDismissListener );

    /**
     * 设置是否可以通过返回键撤销进度条
     */
    void setProCancelable( boolean flag );

    /**
     * 显示进度
     */
    void showProgress();

    /**
     * 隐藏进度
     */
    void hideProgress();
    /**
     * 隐藏弹出框
     */
    void dismissProgress();



}
