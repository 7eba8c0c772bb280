/*
 * Shows a selectable list of group titles fetched from the server, followed by a fixed extra
 * entry. Tapping any row returns that text to the calling activity as the "title" extra with
 * RESULT_OK and closes this screen. The list held in data is shared by the adapter and the load
 * callback, so the adapter only needs a notifyDataSetChanged after each load.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.mine.been.CustomTitle;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * 自定义分组
 */

public class CustomtomGroupNameActivity extends BaseActivity {
    private TextView tv_custom;
    private RecyclerView recylerview;
    /**
     * Backing list owned by commonAdapter; the adapter is refreshed by notifying it, not by
     * replacing this list.
     */
    private List<String> data = new ArrayList<>();
    private CommonAdapter<String> commonAdapter;
    private TextView tv_reception;
    private TextView tv_room;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_customtom_group_name);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recylerview = (RecyclerView) findViewById(R.id.recyler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recylerview.setLayoutManager(linearLayoutManager);
        // Each row binds one title, and its click listener captures that row's text for the
        // result.
        commonAdapter = new CommonAdapter<String>(this, R.layout.item_title, data) {
            @Override
            protected void convert(ViewHolder holder, String title, int position) {
                TextView tv_title = holder.getView(R.id.tv_title);
                tv_title.setText(title);
                tv_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fixed last entry is returned the same way as the server titles, so
                        // the caller receives the literal string and has to recognise it itself.
                        Intent intent = new Intent();
                        intent.putExtra("title",title);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                });
            }
        };
        recylerview.setAdapter(commonAdapter);
    }

    @Override
    protected void loadData() {
        // The title list is fetched from panorama_title with the logged-in base query appended; on
        // error the list simply stays empty.
        String url = API.Mine.panorama_title + API.getLoginedBaseBody();
        HttpRequest.get(url, null, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // Clearing first means a repeated load replaces the list instead of appending
                // duplicates.
                data.clear();
                Gson gson = new Gson();
                CustomTitle customTitle = gson.fromJson(result, CustomTitle.class);
                data.addAll(customTitle.getData().getTitle());
                // The fixed entry is appended after the server titles, so it is always the last
                // row.
                data.add("自定义");
                commonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {

            }
        });

    }
}
