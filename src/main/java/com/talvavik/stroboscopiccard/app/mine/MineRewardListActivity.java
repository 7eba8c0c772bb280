/*
 * Lists rewards from API.Reward.MINE_Reward, filtered by the text in the search box, and opens
 * MineRewardDetailActivity when a row is tapped. The adapter renders allRewards, which initData
 * replaces in place after each accepted response. A request goes out on every text change and on
 * every onResume, so the list is fetched again whenever the screen comes back into view.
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
import com.talvavik.stroboscopiccard.app.reward.been.RewardList;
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

public class MineRewardListActivity extends BaseActivity {

    private RecyclerView recycler;
    private CommonAdapter<RewardList.DataBean.RewardsBean> commonAdapter;
    /**
     * This is the list instance handed to the adapter. It must be cleared and refilled, never
     * reassigned, or the adapter would keep drawing the old list.
     */
    List<RewardList.DataBean.RewardsBean> allRewards = new ArrayList<>();
    private EditText et;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_reward_list);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();
                }
            });
        // 1. 定义好RecyclerView
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // 2. 定义好LayoutManager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        // 3. 定义好Adapter
        commonAdapter = new CommonAdapter<RewardList.DataBean.RewardsBean>(this, R.layout.item_reward, allRewards) {
            @Override
            protected void convert(ViewHolder holder, final RewardList.DataBean.RewardsBean rewardsBean, int position) {

                // 列表显示的数据内容
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                TextView tv_search_type = (TextView) holder.getView(R.id.tv_search_type);
                TextView tv_money = (TextView) holder.getView(R.id.tv_money);
                TextView tv_moods = (TextView) holder.getView(R.id.tv_moods);
                ImageView iv_header = (ImageView) holder.getView(R.id.iv_header);
                final ImageView iv_type = (ImageView) holder.getView(R.id.iv_type);
                RelativeLayout relativeItem = (RelativeLayout) holder.getView(R.id.relative_item);
                setOnClickSolveShake(relativeItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id",rewardsBean.getId());
                        startActivity(MineRewardDetailActivity.class,bundle);
                    }
                });
                tv_title.setText(rewardsBean.getTitle());
                tv_search_type.setText(rewardsBean.getType());
                // A price of "12" is shown as "¥12". Popularity is concatenated with an empty
                // string so setText never takes it as a resource id.
                tv_money.setText("¥" + rewardsBean.getPrice());
                tv_moods.setText(rewardsBean.getPopularity() + "");
                ImageLoader.loadImage(rewardsBean.getThumb(), MineRewardListActivity.this, iv_header, R.mipmap.prestrain);
                switch (rewardsBean.getStatus()) {
                    case "报名中":
                        iv_type.setImageResource(R.mipmap.baomingzhong);
                        break;
                    case "竞标中":
                        iv_type.setImageResource(R.mipmap.jingbiaozhong);
                        break;
                    case "已揭榜":
                        iv_type.setImageResource(R.mipmap.yijiebang);
                        break;
                }
            }
        };
        recycler.setAdapter(commonAdapter);
        et = (EditText)findViewById(R.id.et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //建立检索请求
                if(!TextUtils.isEmpty(et.getText().toString())){
                    initData(et.getText().toString());
                }else {
                    initData("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again on every return to this screen, so changes made in the detail
        // or edit screens appear. et must already be bound by initView, or this line throws a
        // NullPointerException.
        if(TextUtils.isEmpty(et.getText().toString())){
            initData("");
        }else {
            initData(et.getText().toString());
        }
    }

    private void initData(String keyWord) {
        HashMap<String, String> params = API.newParams();
        params.put("keywords", keyWord);
        HttpRequest.get(API.Reward.MINE_Reward, params, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {

                boolean theSameDeviece = theSameDeviece(response);
                // An answer for a keyword the box no longer holds is dropped.
                if (!theSameDeviece && keyWord.equals(et.getText().toString())) {
                    Gson gson = new Gson();
                    RewardList rewardList = gson.fromJson(result, RewardList.class);
                    RewardList.DataBean data = rewardList.getData();
                    List<RewardList.DataBean.RewardsBean> rewards = data.getRewards();
                    // Clearing and refilling the shared list, then notifying, redraws every row. A
                    // response with an empty rewards list empties the screen.
                    allRewards.clear();
                    allRewards.addAll(rewards);
                    commonAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {

            }
        });
    }

    @Override
    protected void loadData() {

    }
}
