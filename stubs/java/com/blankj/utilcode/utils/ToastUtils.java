// Stand-in for blankj utilcode 1.x (com.blankj.utilcode.utils.ToastUtils): short toast with the Utils context (call on the main thread).
package com.blankj.utilcode.utils;

import android.widget.Toast;

public class ToastUtils {

    private static Toast sToast;

    public static void showShortToast(CharSequence text) {
        if (sToast == null) {
            sToast = Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT);
        } else {
            sToast.setText(text);
            sToast.setDuration(Toast.LENGTH_SHORT);
        }
        sToast.show();
    }
}
