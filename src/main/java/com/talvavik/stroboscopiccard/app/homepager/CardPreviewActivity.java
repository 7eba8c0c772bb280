/*
 * Shows a card template in a WebView and lets a signed-in user save it as their card. initView
 * reads the "url", "model_id" and "model_type" extras, sets up the WebView and loads the url. The
 * save button calls saveTemplate, which posts the two model values as JSON. On success it records
 * them in the User singleton, stores the preview url in shared preferences and opens
 * AlreadySaveActivity. onDestroy destroys the WebView before the activity's own teardown.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import java.util.HashMap;

import okhttp3.Response;

public class CardPreviewActivity extends BaseActivity {
    private WebView mWebView;
    private TextView tvSave;
    private ImageView ivBack;
    /**
     * Preview address from the "url" extra. It is loaded into the WebView and, after a successful
     * save, written to the "Share_URL" preferences. It stays null when the intent has no extras.
     */
    private String url;
    /**
     * model_id and model_type are both read from the intent extras and sent unchanged as the save
     * request body.
     */
    private String model_id;
    private String model_type;
    private String card_show_url;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_preview);
        Intent intent = getIntent();
        Bundle extras=intent.getExtras();
        ivBack = findViewById(R.id.iv_back);
        mWebView = findViewById(R.id.webview);
        tvSave = findViewById(R.id.tv_save);
        setOnClickSolveShake(tvSave, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemplate();
            }
        });

        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if(extras!=null){
            url= extras.getString("url");
            model_id =extras.getString("model_id");
            model_type =extras.getString("model_type");
        }

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //自适应屏幕
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        //自适应屏幕大小
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // This is the cache mode in effect: it is set on the same settings object after
        // LOAD_CACHE_ELSE_NETWORK, and the later call wins.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // setMediaPlaybackRequiresUserGesture exists only from API 17 (JELLY_BEAN_MR1), so older
        // devices skip it. Where it applies, page media may start without a tap.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        card_show_url = User.getInstance().getCard_show_url();
        mWebView.loadUrl(url);
    }

    private void saveTemplate() {
        // The result of showLoginDialog gates the request: nothing is sent unless it returns true.
        boolean loginFirst=showLoginDialog();
        if(loginFirst){
            HashMap<String,String>hashMap=new HashMap<>();
            hashMap.put("model_id", model_id);
            hashMap.put("model_type", model_type);
            Gson gson=new Gson();
            // Produces a JSON object with the keys model_id and model_type. The session part comes
            // from getLoginedBaseBody, appended to the endpoint below.
            String gsonHashMap=gson.toJson(hashMap);
            final String url= API.Paper.SAVE_Template +API.getLoginedBaseBody();
            HttpRequest.post(url, null, null, gsonHashMap, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    // A 504 (signed in elsewhere) arrives here too, with nothing saved.
                    if (theSameDeviece(response)) return;
                    User user=User.getInstance();
                    user.setModel_type(model_type);
                    user.setModel_id(model_id);
                    // Called after both setters, so whatever setupLocalUser does with the User
                    // instance sees the new model values.
                    User.setupLocalUser();
                    SharePrefTool sharePrefTool=SharePrefTool.getInstance("Share_URL");
                    // Qualified with CardPreviewActivity.this because the local url above holds
                    // the save endpoint; this stores the preview address instead.
                    sharePrefTool.putString("url", CardPreviewActivity.this.url);
                    ToastUtil.showShortToast("发布成功");
                    startActivity(AlreadySaveActivity.class);

                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {

                }
            });
        }
    }

    @Override
    protected void loadData() {

    }
    @Override
    protected void onDestroy() {
        // removeAllViews detaches child views before destroy() releases the WebView. The WebView
        // must not be used after this point, and the teardown runs before super.onDestroy().
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        super.onDestroy();
    }


}
