/*
 * Specialises the cloud API client for one recognition service. It has a single static instance, a
 * scheme and host derived from a system property, and two calls that post the image as the form
 * field "img" to the same path. One call is asynchronous with a callback, and the other blocks and
 * returns the response.
 */
package com.talvavik.stroboscopiccard.sdk;

import com.alibaba.cloudapi.sdk.client.HttpApiClient;
import com.alibaba.cloudapi.sdk.enums.HttpMethod;
import com.alibaba.cloudapi.sdk.enums.ParamPosition;
import com.alibaba.cloudapi.sdk.enums.Scheme;
import com.alibaba.cloudapi.sdk.model.ApiCallback;
import com.alibaba.cloudapi.sdk.model.ApiRequest;
import com.alibaba.cloudapi.sdk.model.ApiResponse;
import com.alibaba.cloudapi.sdk.model.HttpClientBuilderParams;

public class HttpApiClient_ocr extends HttpApiClient {

    /**
     * Created at class load. Demo_ocr's static block calls init on it before any request is sent.
     */
    static HttpApiClient_ocr instance = new HttpApiClient_ocr();

    public static HttpApiClient_ocr getInstance() {
        return instance;
    }

    // The service is a setting (scheme://host[:port]); by default the given one.
    static final String URL=System.getProperty("stroboscopiccard.ocr", "https://businesscard.sinosecu.com.cn");
    public static final String HOST=URL.substring(URL.indexOf("//") + 2);

    @Override
    public void init(HttpClientBuilderParams httpClientBuilderParams) {
        // Scheme and host are forced here from the setting, replacing anything the caller set,
        // before the base class builds the client.
        httpClientBuilderParams.setScheme(URL.startsWith("https:") ? Scheme.HTTPS : Scheme.HTTP);
        // The port, if any, stays in the host string.
        httpClientBuilderParams.setHost(HOST);
        super.init(httpClientBuilderParams);
    }

    public void cardRecognition(String img,ApiCallback callback) {
        String path = "/api/recogliu.do";
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, path);
        request.addParam("img",img, ParamPosition.BODY, true);
        // Returns at once, and the result or failure arrives through the callback.
        sendAsyncRequest(request,callback);
    }

    public ApiResponse syncMode(String img){
        String path = "/api/recogliu.do";
        ApiRequest request = new ApiRequest(HttpMethod.POST_FORM, path);
        request.addParam("img",img, ParamPosition.BODY, true);
        // Blocks the calling thread until the response arrives.
        return sendSyncRequest(request);

    }
}
