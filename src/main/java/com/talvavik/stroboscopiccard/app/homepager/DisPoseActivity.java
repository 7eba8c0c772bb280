/*
 * Lists the signed-in user's pending friend applications and lets the user accept or reject each
 * one. onResume calls initData, which fetches PENDING and refills the data list that backs the
 * RecyclerView adapter, or shows a placeholder image when there are none. Each row's accept and
 * reject buttons call dispose, which posts the decision to DISPOSE. On success, dispose calls
 * initData again so the list is fetched anew.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.PendingBeen;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class DisPoseActivity extends BaseActivity {
    private ImageView ivBack, ivNoRequest;
    private RecyclerView recycler;
    private CommonAdapter<PendingBeen.DataBean.FriendApplyBean> commonAdapter;
    /**
     * Passed to the adapter when it is built. initData clears and refills this same list instead
     * of assigning a new one, then notifies the adapter.
     */
    private List<PendingBeen.DataBean.FriendApplyBean> data = new ArrayList<>();

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_dis_pose);
        ivBack = findViewById(R.id.iv_back);
        recycler = findViewById(R.id.recyler);
        ivNoRequest = findViewById(R.id.iv_norequest);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Vertical and not reversed, so rows appear top to bottom in the order of the response
        // list.
        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManage);
        // convert binds one application per row and attaches that application to both buttons.
        commonAdapter = new CommonAdapter<PendingBeen.DataBean.FriendApplyBean>(this, R.layout.item_pending, data) {
            @Override
            protected void convert(ViewHolder holder, final PendingBeen.DataBean.FriendApplyBean friendApplyBean, int position) {
                CircleImageView circleView = holder.getView(R.id.circle);
                TextView tvName = holder.getView(R.id.tv_name);
                TextView tvDuty = holder.getView(R.id.tv_duty);
                TextView tvAddress = holder.getView(R.id.tv_address);
                TextView phoneNumber = holder.getView(R.id.phone_number);
                TextView emailNumber = holder.getView(R.id.email_number);
                ImageView ivAccept = holder.getView(R.id.iv_accept);
                ImageView ivReject = holder.getView(R.id.iv_reject);
                if (friendApplyBean != null) {
                    tvName.setText(friendApplyBean.getFull_name());
                    tvAddress.setText(friendApplyBean.getCompany());
                    tvDuty.setText(friendApplyBean.getJob());
                    phoneNumber.setText(friendApplyBean.getPhone());
                    emailNumber.setText(friendApplyBean.getEmail());
                    ImageLoader.loadImage(friendApplyBean.getHead_portrait(), DisPoseActivity.this, circleView, R.mipmap.header_deful);
                }
                //接受
                setOnClickSolveShake(ivAccept, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // is_agree is 1 for accept and 2 for reject. getApplicant_id returns a
                        // String, and Integer.parseInt throws NumberFormatException if it is not a
                        // decimal integer.
                        dispose(1, Integer.parseInt(friendApplyBean.getApplicant_id()));
                    }
                });
                //拒绝
                setOnClickSolveShake(ivReject, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dispose(2, Integer.parseInt(friendApplyBean.getApplicant_id()));
                    }
                });
            }
        };
        recycler.setAdapter(commonAdapter);
    }

    private void dispose(int is_agree, int applicant_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        // Both values are sent as strings: rejecting applicant 42 gives the keys applicant_id "42"
        // and is_agree "2".
        hashMap.put("applicant_id", applicant_id + "");
        hashMap.put("is_agree", is_agree + "");
        Gson gson = new Gson();
        final String gsonParams = gson.toJson(hashMap);
        final String url = API.Paper.DISPOSE + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, gsonParams, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDevice = theSameDeviece(response);
                if (!theSameDevice) {
                    // Fetches the pending list again so the screen reflects the server's state
                    // after the decision.
                    initData();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                boolean theSameDevice = theSameDeviece(response);
            }
        });
    }

    @Override
    protected void onResume() {
        // Reloading here refreshes the list each time the screen comes back to the foreground,
        // including the first start.
        super.onResume();
        initData();
    }

    private void initData() {
        // Nothing is fetched unless showLoginDialog returns true.
        boolean loginFirst = showLoginDialog();
        if (loginFirst) {
            HashMap hashMap = API.newParams();
            HttpRequest.get(API.Paper.PENDING, hashMap, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    boolean theSameDevice = theSameDeviece(response);
                    if (!theSameDevice) {
                        // Cleared before parsing, so rows from an earlier response never mix with
                        // the new one.
                        data.clear();
                        Gson gson = new Gson();
                        PendingBeen penddingBeen = gson.fromJson(result, PendingBeen.class);
                        List<PendingBeen.DataBean.FriendApplyBean> friend_apply = penddingBeen.getData().getFriend_apply();
                        // With no applications, the list is hidden and the ivNoRequest image is
                        // shown. Otherwise the reverse happens, the rows are added and the adapter
                        // is refreshed.
                        if (friend_apply == null || friend_apply.size() == 0) {
                            recycler.setVisibility(View.GONE);
                            ivNoRequest.setVisibility(View.VISIBLE);
                        } else {
                            recycler.setVisibility(View.VISIBLE);
                            ivNoRequest.setVisibility(View.GONE);
                            data.addAll(friend_apply);
                            commonAdapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    boolean theSameDevice = theSameDeviece(response);
                }
            });
        }
    }

    @Override
    protected void loadData() {

    }
}
