/*
 * Static wrapper over OkGo for GET, POST and multipart upload requests. get and post add headers,
 * tag each request with its url and use that url as the cache key. They then hand OkGo a
 * DefaultStringCallback, which logs results and forwards them to the caller's HttpStringCallback.
 * The postBody, postParams and header variants all funnel into post with null for the parts they
 * omit. Because tags are urls, calling cancel with the same url string stops those requests.
 */
package com.talvavik.stroboscopiccard.lib.http;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.blankj.utilcode.utils.NetworkUtils;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.talvavik.stroboscopiccard.lib.util.LoLog;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Description:网络请求
 */

public class HttpRequest {
    /**
     * get tags requests with the full url, including any query string it appended, so the tag
     * passed here must match that string.
     */
    public static void cancel(Object tag) {
        OkGo.getInstance().cancelTag(tag);
    }


    /**
     * A single argument resolves to cancel(Object) above, so this overload runs for zero or
     * several tags or an explicit array; a null array is ignored.
     */
    public static void cancel(Object... tag) {
        if (tag != null) {
            for (Object o : tag) {
                OkGo.getInstance().cancelTag(o);
            }
        }
    }

    /**
     * Cancels each element in list order through cancel(Object).
     */
    public static void cancel(List<Object> tags) {
        for (Object tag : tags) {
            cancel(tag);
        }
    }


    /**
     * get 请求
     *
     * @param url      请求地址
     * @param pathMap  请求参数， 可传null
     * @param headsMap 请求头，可传null
     * @param callback 回调
     */
    public static void get(String url, @Nullable Map<String, ?> pathMap, Map<String, String> headsMap, @NonNull HttpStringCallback callback) {
        if (!isConnected()) {
            callback.onNoNetWork();
        }
        // Example: pathMap {a=1, b=2} gives url?a=1&b=2, each value URL-encoded. Pairs follow the
        // map's key order, and an empty map leaves the url unchanged.
        if (pathMap != null && pathMap.size() > 0) {
            url = url + "?" + map2PathParams(pathMap);
        }
        LoLog.e("---get网络请求地址:" + url);
        GetRequest request = OkGo.get(url);
        // Each header key is added once with its value; a null map sends no extra headers.
        if (headsMap != null) {
            Set<String> keys = headsMap.keySet();
            for (String key : keys) {
                request.headers(key, headsMap.get(key));
            }
        }

        // Tag and cache key are the url with its query, so requests with different query values
        // get separate cache entries and can be cancelled separately.
        request.tag(url).cacheKey(url).execute(new DefaultStringCallback(url, callback));
    }

    /**
     * post 请求
     *
     * @param url      请求地址
     * @param heads    请求头，可传null
     * @param params   请求参数（表单参数），如果传递此参数，就不会发送bodyJson，默认传null
     * @param bodyJson 请求参数(json)，可传null
     * @param callback 回调
     */
    public static void post(String url, @Nullable Map<String, String> heads, @Nullable Map<String, String> params, @Nullable String bodyJson, @NonNull HttpStringCallback callback) {
        if (!isConnected()) {
            callback.onNoNetWork();
        }
        LoLog.e("---post网络请求地址:" + url);
        PostRequest request = OkGo.post(url);
        if (heads != null) {
            Set<String> keys = heads.keySet();
            for (String key : keys) {
                request.headers(key, heads.get(key));
            }
        }
        // params takes precedence: any non-null map, even an empty one, sends a form and bodyJson
        // is ignored. Example: an empty params map with a non-null bodyJson posts an empty form
        // and no JSON body.
        boolean useParams = false;
        if (params != null) {
            useParams = true;
            Set<String> keys = params.keySet();
            Gson gson = new Gson();
            LoLog.e("---post请求参数:");
            LoLog.json(gson.toJson(params));
            for (String key : keys) {
                // String.valueOf turns a null value into the text "null" rather than skipping the
                // key.
                request.params(key, String.valueOf(params.get(key)));
            }
        }
        if (!useParams) {
            // With no form params, a null bodyJson is sent as an empty JSON body.
            request.upJson(bodyJson == null ? "" : bodyJson);
            LoLog.e("-----post请求的body:" + bodyJson);
        }

        // Here the cache key is the bare url, so bodies posted to the same url share one key.
        request.tag(url).cacheKey(url).execute(new DefaultStringCallback(url, callback));
    }

    /**
     * 需要添加头，requestBody添加的参数
     *
     * @param url         请求地址
     * @param heads       消息头
     * @param requestBody 附带的参数
     * @param callback    请求后的回调
     */
    public static void postBodyHeaders(String url, Map<String, String> heads, String requestBody, @NonNull HttpStringCallback callback) {
        // JSON body with headers; params goes in as null, so post takes the upJson branch.
        post(url, heads, null, requestBody, callback);
    }


    /**
     * 需要添加头,表单参数
     *
     * @param url      请求地址
     * @param heads    消息头
     * @param paramers 表单参数
     * @param callback 回调
     */
    public static void postParamsHeaders(String url, Map<String, String> heads, Map<String, String> paramers, @NonNull HttpStringCallback callback) {
        // Form params with headers; bodyJson is null, and post would ignore it anyway because
        // params is set.
        post(url, heads, paramers, null, callback);
    }

    /**
     * 不需要添加头只需要json参数体
     *
     * @param url         请求地址
     * @param requestBody 附带的参数
     * @param callback    请求后的回调
     */
    public static void postBody(String url, String requestBody, @NonNull HttpStringCallback callback) {
        post(url, null, null, requestBody, callback);
    }


    /**
     * 只传表单参数，不需要添加消息头
     *
     * @param url      请求地址
     * @param paramers 请求参数
     * @param callback 请求后的回调
     */
    public static void postParams(String url, Map<String, String> paramers, @NonNull HttpStringCallback callback) {
        post(url, null, paramers, null, callback);
    }


    /**
     * 上传单个文件
     *
     * @param url     请求地址
     * @param heads   请求头，可传null
     * @param fileKey 上传文件（File）的key, 例如“file”
     * @param file    上传的文件
     */
    public static void uploadFile(String url, Map<String, String> heads, String fileKey, File file, UploadFileCallback callback) {

        PostRequest request = OkGo.post(url);
        if (heads != null) {
            Set<String> keys = heads.keySet();
            for (String key : keys) {
                request.headers(key, heads.get(key));
            }
        }

        // Multipart form carrying the file under fileKey, tagged by url for cancel, with no cache
        // key set. OkGo's success, progress and error callbacks map one-to-one onto the
        // UploadFileCallback methods, and the error case passes no details.
        request.isMultipart(true)
                .params(fileKey, file)
                .tag(url).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LoLog.e("上传文件返回值:" + s);
                callback.onStringResult(s);
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                LoLog.e("上传文件进度:" + progress);
                callback.onUploadProgress(currentSize, totalSize, progress, networkSpeed);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                callback.onStringError();
            }
        });

    }


    private static boolean isConnected() {
        return NetworkUtils.isConnected();
    }


    /**
     * 将参数转成请求参数
     *
     * @param params
     * @return
     */
    private static String map2PathParams(Map<String, ?> params) {
        // Builds key=value pairs joined by &, encoding only the values with Uri.encode; keys are
        // used as given. Example: {q=a b, n=1} in that iteration order gives q=a%20b&n=1. A null
        // or empty map yields an empty string.
        String str = "";
        if (params == null) {
            return str;
        }
        Set<String> keys = params.keySet();
        int index = 0;
        for (String key : keys) {
            // The first pair gets no leading &, so the result can follow the ? directly.
            if (index == 0) {
                str += (key + "=" + Uri.encode(String.valueOf(params.get(key))));
            } else {
                str += "&" + (key + "=" + Uri.encode(String.valueOf(params.get(key))));
            }
            index++;
        }
        return str;
    }


    /**
     * Adapter from OkGo's callback, through HttpCallback, to HttpStringCallback; it keeps the url
     * only for log lines.
     */
    private static class DefaultStringCallback extends HttpCallback {
        private HttpStringCallback mCallback;
        private String url;


        public DefaultStringCallback(String url, HttpStringCallback callback) {
            this.url = url;
            this.mCallback = callback;
        }

        @Override
        public void onSuccess(String s, Call call, Response response) {
            LoLog.e("-----网络请求url:" + url + "\n==========请求结果:" + s);
            LoLog.json("---" + url, s);
            // Exceptions from the caller's handler are printed here and go no further. onBefore,
            // onAfter and onCacheError are not wrapped and can still throw through.
            try {
                mCallback.onSuccess(s, response);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void MyOnError(Call call, Response response, Exception e, String errorMsg) {
            // Null-guards response, logging empty text for its code and message when it is absent.
            LoLog.e("-----请求出错,出错信息:" + e.getMessage() + "   response:" + (response == null ? "" : response.message()) + "--errorMsg=" + errorMsg + "----code=" + (response == null ? "" : response.code()));
            try {
                mCallback.onError(e, errorMsg, response);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }

        @Override
        public void onBefore(BaseRequest request) {
            mCallback.onBefore();
        }


        @Override
        public void onAfter(String s, Exception e) {
            mCallback.onAfter(s, e);
        }


        @Override
        public void onCacheSuccess(String s, Call call) {
            LoLog.e("---读取缓存成功:" + s);
            try {
                mCallback.onCacheSuccess(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onCacheError(Call call, Exception e) {
            LoLog.e("---读取缓存失败:");
            mCallback.onCacheError(e);
        }


    }
}
