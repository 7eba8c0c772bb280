/*
 * Shows the people signed up for one item, identified by the "id" intent extra, in a RecyclerView,
 * and filters the list by keyword as the user types. Every text change, plus one initial call from
 * initView with an empty keyword, goes through inData, which sends a GET with the id and the
 * keyword. A successful reply refills the data list in place and notifies the adapter that was
 * built over that list, so the rows redraw.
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
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.mine.been.ApplyPerson;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.widgets.SwipeItemLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 报名人员列表，支持关键字搜索
 */

public class ApplyPersonActivity extends BaseActivity {

    private RecyclerView recycler;
    private EditText et;
    /**
     * The adapter is constructed over this list, and inData refills it in place with clear and
     * addAll before notifying. The field itself is never reassigned.
     */
    List<ApplyPerson.DataBean.NameListBean> data = new ArrayList<>();
    private CommonAdapter<ApplyPerson.DataBean.NameListBean> commonAdapter;
    /**
     * Taken from the "id" extra. It stays null when the intent has no extras, and the null is then
     * put into the request map as is.
     */
    private String id;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_apply_person);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        commonAdapter = new CommonAdapter<ApplyPerson.DataBean.NameListBean>(ApplyPersonActivity.this, R.layout.irem_apply_person, data) {
            @Override
            protected void convert(ViewHolder viewHolder, final ApplyPerson.DataBean.NameListBean nameListBean, int position) {
                final CircleImageView ivHeader = viewHolder.getView(R.id.iv_header);
                final TextView tvName = viewHolder.getView(R.id.tv_name);
                final TextView tvJob = viewHolder.getView(R.id.tv_job);
                final TextView tvCompany = viewHolder.getView(R.id.tv_company);
                final TextView tvPhone = viewHolder.getView(R.id.tv_phone);
                final TextView tvEmail = viewHolder.getView(R.id.tv_email);
                ImageLoader.loadImage(nameListBean.getHead_portrait(), ApplyPersonActivity.this, ivHeader, R.mipmap.header_deful);
                tvCompany.setText(nameListBean.getCompany());
                tvName.setText(nameListBean.getFull_name());
                tvJob.setText(nameListBean.getJob());
                tvPhone.setText(nameListBean.getPhone());
                tvEmail.setText(nameListBean.getEmail());
            }
        };
        recycler.setAdapter(commonAdapter);
        et = (EditText) findViewById(R.id.et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches send the current text, because an empty box gives "" either way.
                // So every edit, including deleting the last character, starts a new request; for
                // an empty box it is the same request as the initial load.
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    inData(et.getText().toString());
                } else {
                    inData("");
                }

            }
        });
        //默认是全部的
        inData("");
    }


    /**
     * Each keystroke starts its own request, and replies can arrive in any order. For that reason
     * onSuccess compares the keyword s with the box's text at the moment the reply arrives.
     * Example: typing "a" then "ab" sends two requests. If the "a" reply arrives when the box
     * already reads "ab", it is dropped, and only the "ab" reply fills the list.
     */
    private void inData(String s) {
        HashMap<String, String> hashMap = API.newParams();
        hashMap.put("id", id);
        hashMap.put("keywords", s);
        HttpRequest.get(API.Mine.APPLY_LIST, hashMap,
                null,new HttpStringCallback() {

                    @Override
                    public void onSuccess(String result, Response response) {
                        // When theSameDeviece returns true, or the box no longer holds this keyword,
                        // the shown list is left as it was.
                        boolean b = theSameDeviece(response);
                        if (!b && s.equals(et.getText().toString())) {
                            // Old rows are cleared only when a matching reply arrives, so the
                            // previous results stay visible while a request is pending.
                            data.clear();
                            Gson gson = new Gson();
                            ApplyPerson applyPerson = gson.fromJson(result, ApplyPerson.class);
                            List<ApplyPerson.DataBean.NameListBean> name_list = applyPerson.getData().getName_list();
                            data.addAll(name_list);
                            commonAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Exception e, String errorMsg, Response response) {
                        // On error the list is left untouched; only theSameDeviece is called with
                        // the response.
                        theSameDeviece(response);
                    }
                });
    }

    @Override
    protected void loadData() {

    }
}
