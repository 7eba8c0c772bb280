/*
 * Shows toasts with the application context. The plain methods show the toast on the calling
 * thread. The Safe variants post the call to a Handler bound to the main looper, which is what
 * allows background threads to use them. The resource-id overloads resolve the string first and
 * then delegate.
 */
package com.talvavik.stroboscopiccard.lib.util;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.talvavik.stroboscopiccard.global.StroboscopiccardApplication;

/**
 * Toast工具类，使用Application的Context；Safe方法可在子线程调用
 */

public class ToastUtil {

    /**
     * Bound explicitly to the main looper, so posted runnables always run on the UI thread no
     * matter which thread first loads this class.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void showShortToast(String msg) {
        Toast.makeText(StroboscopiccardApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(@StringRes int resId) {
        showShortToast(StroboscopiccardApplication.getContext().getString(resId));
    }

    public static void showLongToast(String msg) {
        Toast.makeText(StroboscopiccardApplication.getContext(), msg, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast(@StringRes int resId) {
        showLongToast(StroboscopiccardApplication.getContext().getString(resId));
    }

    public static void showShortToastSafe(final String msg) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showShortToast(msg);
            }
        });
    }

    public static void showShortToastSafe(@StringRes int resId) {
        // The string is resolved on the calling thread; only the showing of the toast is posted.
        showShortToastSafe(StroboscopiccardApplication.getContext().getString(resId));
    }

    public static void showLongToastSafe(final String msg) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                showLongToast(msg);
            }
        });
    }

    public static void showLongToastSafe(@StringRes int resId) {
        showLongToastSafe(StroboscopiccardApplication.getContext().getString(resId));
    }
}
