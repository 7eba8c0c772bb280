/*
 * Routes OkGo string responses so that a non-2xx status reaches the error path together with its
 * body. convertSuccess reads the body, and when the status is not 2xx it throws that body wrapped
 * in a private exception. onError sends a 504 to onSuccess with an empty string. Otherwise it
 * takes the body from that exception, or reads it from the response, and passes it to MyOnError,
 * using "" when nothing could be read.
 */
package com.talvavik.stroboscopiccard.lib.http;

import com.lzy.okgo.callback.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 按接口约定分发结果：2xx 走 onSuccess；504（账号在其他设备登录）也走 onSuccess，由回调方用
 * theSameDeviece(response) 判断；其他非2xx（如400）和网络错误走 MyOnError，errorMsg 是响应体
 * （{"code":400,"message":"..."}），没有响应体时为 ""。
 */
public abstract class HttpCallback extends StringCallback {

    @Override
    public String convertSuccess(Response response) throws Exception {
        String s = super.convertSuccess(response);
        if (!response.isSuccessful()) {
            // The body has already been read above, and an OkHttp body can be read only once, so
            // the text travels in the exception message instead.
            throw new ErrorBodyException(s);
        }
        return s;
    }

    @Override
    public void onError(Call call, Response response, Exception e) {
        if (response != null && response.code() == 504) {
            onSuccess("", call, response);
            return;
        }
        String errorMsg = "";
        if (e instanceof ErrorBodyException) {
            errorMsg = e.getMessage();
        } else if (response != null) {
            // OkGo 不读 404/5xx 的响应体
            try {
                errorMsg = response.body().string();
            } catch (Exception ignored) {
            }
        }
        MyOnError(call, response, e, errorMsg);
    }

    public abstract void MyOnError(Call call, Response response, Exception e, String errorMsg);

    private static class ErrorBodyException extends Exception {
        ErrorBodyException(String body) {
            super(body);
        }
    }
}
