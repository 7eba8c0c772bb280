/*
 * Sends an image to the OCR client asynchronously and delivers either a formatted text report or
 * an error signal to a Show target on the main thread. The static block sets the credentials and
 * initialises the shared HttpApiClient_ocr once, when the class loads, so this happens before
 * HttpTest can send anything. A target must be set through setShow before a result arrives.
 */
package com.talvavik.stroboscopiccard.sdk;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.cloudapi.sdk.constant.SdkConstant;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;

import java.io.IOException;

public class Demo_ocr {
    /**
     * Static, so setShow on any instance replaces the target for every call. Callbacks reach it on
     * the main thread, after the caller's setShow.
     */
    static Show mShow;
    /**
     * Bound to the main looper, so the Show callbacks run on the UI thread whichever thread the
     * SDK calls back on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    static {
        HttpClientBuilderParams httpParam = new HttpClientBuilderParams();
        httpParam.setAppKey("YOUR_APP_KEY");
        httpParam.setAppSecret("YOUR_APP_SECRET");
        HttpApiClient_ocr.getInstance().init(httpParam);
    }

    public static void HttpTest(final String img){
        HttpApiClient_ocr.getInstance().cardRecognition(img, new ApiCallback() {

            @Override
            public void onFailure(ApiRequest request, Exception e) {
                e.printStackTrace();
                // mShow is read when the posted runnable runs, not when the failure happens.
                MAIN.post(() -> mShow.showError());
            }

            @Override
            public void onResponse(ApiRequest request, ApiResponse response) {
                try {
                    // The report is built twice, once for standard output and once for the Show
                    // target.
                    System.out.println(getResultString(response));
                    String resultString = getResultString(response);
                    MAIN.post(() -> mShow.showdata(resultString));
                } catch (Exception e) {
                    e.printStackTrace();
                    MAIN.post(() -> mShow.showError());
                }
            }
        });
    }

    public void setShow(Show show) {
        mShow = show;
    }

    public interface Show{
        void showError();
        void showdata(String data);
    }

    /**
     * A response with code 200 gives the code and the body. Any other code, for example 500, also
     * gets the x-ca-error-message header value. The body bytes are decoded with the SDK's charset.
     */
    private static String getResultString(ApiResponse response) throws IOException {
        StringBuilder result = new StringBuilder();
        result.append("Response from backend server").append("\n").append("\n");
        result.append("ResultCode:").append("\n").append(response.getCode()).append("\n").append("\n");
        if (response.getCode() != 200) {
            result.append("Error description:").append(response.getFirstHeaderValue("x-ca-error-message")).append("\n").append("\n");
        }
        result.append("ResultBody:").append("\n").append(new String(response.getBody(), SdkConstant.CLOUDAPI_ENCODING));
        return result.toString();
    }
}
