/*
 * Lists the user's image productions in a vertical RecyclerView with a keyword search box. Every
 * edit of the box and every resume fetches the list for the current text, and the HTTP callback
 * clears and refills dataBeanList before notifying the adapter. That list is shared between the
 * CommonAdapter and the callback. Tapping a row opens StroboscopicGroupActivity for that item's
 * id. Requests are only sent when showLoginDialog returns true.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.mine.been.ImageProductionList;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class MineTemplateActivity extends BaseActivity {
    private List<View> list = new ArrayList<>();
    /**
     * This is the adapter's backing list. It must be changed in place with clear and addAll, not
     * reassigned, because the adapter keeps this same reference.
     */
    List<ImageProductionList.DataBean.PanoramaBean> dataBeanList = new ArrayList<>();
    private CommonAdapter<ImageProductionList.DataBean.PanoramaBean> commonAdapter;
    private int mPosittion = 0;
    private ImageView ivBack;
    private RecyclerView recycler;
    private RelativeLayout no_data;
    private EditText et;

    @Override
    protected void initVariables() {

    }


    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_template);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recycler = findViewById(R.id.recylerview);
        no_data = findViewById(R.id.no_data);
        et = findViewById(R.id.et);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        // convert binds one row: it loads the thumbnail through ImageLoader with
        // R.mipmap.prestrain as the placeholder, fills in the text fields, and sets a tap handler.
        commonAdapter = new CommonAdapter<ImageProductionList.DataBean.PanoramaBean>(this, R.layout.item_image_template, dataBeanList) {
            @Override
            protected void convert(ViewHolder holder, final ImageProductionList.DataBean.PanoramaBean panoramaBean, int position) {
                ImageView ivModel = holder.getView(R.id.iv_model);
                TextView tvDiscuss = holder.getView(R.id.tv_discuss);
                TextView tvLike = holder.getView(R.id.tv_like);
                TextView tvSee = holder.getView(R.id.tv_see);
                TextView tvName = holder.getView(R.id.tv_name);
                final RelativeLayout relative = holder.getView(R.id.relative_item);
                // The listener captures the bean for this bind, so when a holder is recycled it
                // gets a new listener, and a tap opens the item that row currently shows.
                setOnClickSolveShake(relative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Extras for the detail screen are flagjump 2, ishome 1 and the id
                        // converted to a string; for example, id 57 is sent as "57".
                        Bundle bundle = new Bundle();
                        bundle.putInt("flagjump", 2);
                        bundle.putInt("ishome", 1);
                        bundle.putString("id", "" + panoramaBean.getId());
                        startActivity(StroboscopicGroupActivity.class, bundle);
                    }
                });

                ImageLoader.loadImage(panoramaBean.getThumb(), MineTemplateActivity.this, ivModel, R.mipmap.prestrain);
                // The numbers are joined with "" because passing an int to setText would be read
                // as a string resource id, not as text.
                tvDiscuss.setText("" + panoramaBean.getComment());
                tvLike.setText("" + panoramaBean.getCollection());
                tvSee.setText("" + panoramaBean.getPageViews());
                tvName.setText(panoramaBean.getTitle());
            }
        };
        recycler.setAdapter(commonAdapter);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keywords = et.getText().toString();
                loadImageData(keywords);

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, including the first display after initView, using the box's
        // current text. An empty box sends keywords as "".
        if (TextUtils.isEmpty(et.getText().toString())) {
            loadImageData("");
        } else {
            loadImageData(et.getText().toString());
        }
    }

    private void loadImageData(String keywords) {
        boolean loggedIn = showLoginDialog();
        if (loggedIn) {
            showProgress(false);
            // API.newParams supplies the base query parameters and keywords is added to them; an
            // empty string is still sent as a parameter.
            HashMap params = API.newParams();
            params.put("keywords", keywords);
            String url = API.Mine.IMAGE_production_LIST;
            HttpRequest.get(url, params, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    hideProgress();
                    // When theSameDeviece returns true, or the box no longer holds this keyword
                    // (a later edit's request is out), the response is dropped before clearing,
                    // so the previous rows stay on screen.
                    if (theSameDeviece(response) || !keywords.equals(et.getText().toString())) {
                        return;
                    }
                    // Clearing happens only after both drop checks pass. If the reply holds zero
                    // items, the list ends up empty and the no_data view is made visible.
                    dataBeanList.clear();
                    Gson gson = new Gson();
                    // The result of bean.getData().getPanorama() is used with no null checks, so
                    // the response must contain a data object with a panorama array.
                    ImageProductionList bean = gson.fromJson(result, ImageProductionList.class);
                    List<ImageProductionList.DataBean.PanoramaBean> data = bean.getData().getPanorama();
                    if (data.size() == 0) {
                        no_data.setVisibility(View.VISIBLE);
                    } else {
                        no_data.setVisibility(View.GONE);
                    }
                    dataBeanList.addAll(data);
                    commonAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    hideProgress();
                    // On error the current rows stay in place. theSameDeviece still receives the
                    // response, but its return value is not used here.
                    theSameDeviece(response);
                }
            });
        }
    }

    @Override
    protected void loadData() {

    }
}
