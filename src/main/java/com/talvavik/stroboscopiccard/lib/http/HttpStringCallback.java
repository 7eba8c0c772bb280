/*
 * Receiver for HttpRequest results: subclasses must handle success and error. The no-network,
 * before, after and cache hooks are optional; onNoNetWork shows a toast, and the other hooks do
 * nothing.
 */
package com.talvavik.stroboscopiccard.lib.http;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import okhttp3.Response;

public abstract class HttpStringCallback {

    public abstract void onSuccess(String result, Response response);

    public abstract void onError(Exception e, String errorMsg, Response response);


    public void onNoNetWork(){
        ToastUtil.showShortToastSafe(R.string.no_network);
    }

    public void onBefore() {

    }


    public void onAfter(String s, Exception e) {

    }

    public void onCacheSuccess(String s) {

    }


    public void onCacheError(Exception e) {

    }

}
