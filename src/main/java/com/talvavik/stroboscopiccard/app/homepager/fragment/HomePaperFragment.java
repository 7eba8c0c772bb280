/*
 * Shows pending friend applications and lets the user accept or reject each one. onResume calls
 * initData, which fetches the pending list only when showLoginDialog returns true, then either
 * fills the shared data list or swaps the list for an empty-state image. Each row's accept and
 * reject icons call dispose with 1 or 2 and the applicant id, and a successful post runs initData
 * again to refetch the list. Both requests hand their response to the base class's theSameDeviece
 * and only update the UI when it returns false.
 */
package com.talvavik.stroboscopiccard.app.homepager.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.DisPoseActivity;
import com.talvavik.stroboscopiccard.app.homepager.SelectInfoCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.PendingBeen;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;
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

public class HomePaperFragment extends BaseFragment {
    public static final String TAG = HomePaperFragment.class.getSimpleName();
    /**
     * Backing list the adapter keeps by reference. initData clears and refills this instance in
     * place rather than replacing it.
     */
    private List<PendingBeen.DataBean.FriendApplyBean> data = new ArrayList<>();
    private RecyclerView recycler;
    private CommonAdapter<PendingBeen.DataBean.FriendApplyBean> commonAdapter;
    private TextView tvMore;
    private TextView tv_release_card;
    /**
     * Empty-state image shown in place of the list when there are no pending applications.
     */
    private ImageView ivNoRequest;
    private ImageView ivNews;

    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        recycler = (RecyclerView) findViewById(R.id.recyler);
        ivNoRequest = (ImageView) findViewById(R.id.iv_norequest);
        tvMore = (TextView) findViewById(R.id.tv_more);
        ivNews= (ImageView) findViewById(R.id.iv_news);
        // Both the news icon and the "more" text open DisPoseActivity.
        setOnClickSolveShake(ivNews, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DisPoseActivity.class);
            }
        });
        tv_release_card = (TextView) findViewById(R.id.tv_release_card);
        setOnClickSolveShake(tv_release_card, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SelectInfoCardActivity.class);
            }
        });
        setOnClickSolveShake(tvMore, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DisPoseActivity.class);
            }
        });
        LinearLayoutManager linearLayoutManage = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManage);

        commonAdapter = new CommonAdapter<PendingBeen.DataBean.FriendApplyBean>(getActivity(), R.layout.item_pending, data) {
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
                    tvName.setText(friendApplyBean.getApplicant_id());

                    tvAddress.setText(friendApplyBean.getCompany());

                    tvDuty.setText(friendApplyBean.getJob());

                    phoneNumber.setText(friendApplyBean.getPhone());

                    emailNumber.setText(friendApplyBean.getEmail());
                    ImageLoader.loadImage(friendApplyBean.getHead_portrait(), HomePaperFragment.this, circleView, R.mipmap.header_deful);
                }

                setOnClickSolveShake(ivAccept, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Agree code 1 means accept. The id string is parsed to an int here, then
                        // turned back into a string inside dispose for the request body.
                        dispose(1, Integer.parseInt(friendApplyBean.getApplicant_id()));

                    }
                });
                setOnClickSolveShake(ivReject, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Agree code 2 means reject; otherwise it follows the same path as accept.
                        dispose(2, Integer.parseInt(friendApplyBean.getApplicant_id()));

                    }
                });


            }
        };
        recycler.setAdapter(commonAdapter);

    }

    /**
     * Builds a JSON body that holds both values as strings. For example, accepting applicant 17
     * posts {"applicant_id":"17","is_agree":"1"}; the key order follows the HashMap and is not
     * fixed. The body is posted to API.Paper.DISPOSE with no params or headers.
     */
    private void dispose(int is_agree, int applicant_id) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("applicant_id", "" + applicant_id);
        hashMap.put("is_agree", "" + is_agree);
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);

        HttpRequest.post(API.Paper.DISPOSE, null, null, json, new HttpStringCallback() {
            @Override
            public void onSuccess(String s, Response response) {
                // When theSameDeviece returns true nothing is reloaded. Otherwise initData
                // refetches, so the list reflects the decision just sent.
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    initData();
                }

            }

            @Override
            public void onError(Exception e, String s, Response response) {
                // On failure the response still goes through theSameDeviece, and the list is left
                // as it was.
                theSameDeviece(response);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_paper;
    }

    /**
     * Nothing is fetched here. Fetching happens in onResume instead, so the list is refreshed each
     * time the fragment comes back into view, for example after returning from DisPoseActivity.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        // When showLoginDialog returns false, no request is made and the list keeps its current
        // contents.
        boolean b = showLoginDialog();
        if (b) {
            HashMap params = API.newParams();
            HttpRequest.get(API.Paper.PENDING, params, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String s, Response response) {
                    boolean theSame = theSameDeviece(response);
                    if (!theSame) {
                        // data is cleared before parsing, so an empty or absent friend_apply list
                        // leaves data empty while the empty-state image is shown.
                        data.clear();
                        Gson gson = new Gson();
                        PendingBeen pendingBeen = gson.fromJson(s, PendingBeen.class);
                        List<PendingBeen.DataBean.FriendApplyBean> friendApply = pendingBeen.getData().getFriend_apply();
                        // A null list and an empty list both lead to the empty-state view.
                        // notifyDataSetChanged is called only in the non-empty branch; in the
                        // empty branch the recycler is hidden, so its old rows are not visible.
                        if (friendApply == null || friendApply.size() == 0) {
                            recycler.setVisibility(View.GONE);
                            ivNoRequest.setVisibility(View.VISIBLE);
                        } else {
                            recycler.setVisibility(View.VISIBLE);
                            ivNoRequest.setVisibility(View.GONE);
                            data.addAll(friendApply);
                            commonAdapter.notifyDataSetChanged();
                        }


                    }

                }

                @Override
                public void onError(Exception e, String s, Response response) {
                    // Errors only go through theSameDeviece; the screen keeps whatever it showed
                    // before.
                    theSameDeviece(response);

                }
            });
        }

    }

}
