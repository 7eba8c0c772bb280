/*
 * Shows the server's rewards in a vertical list with a search box, and tapping a row opens that
 * reward's detail screen. The rows live in allRewards, and the adapter holds that same list, so
 * each refresh clears and refills it in place and then notifies the adapter. initView builds the
 * adapter and the search box watcher. onResume and every text change call initData with the box's
 * text. A response replaces the rows only if its keyword still equals the box's text when it
 * arrives.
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
import com.talvavik.stroboscopiccard.app.reward.RewardDetailActivity;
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

public class RewardListActivity extends BaseActivity {
    private RecyclerView recycler;
    private CommonAdapter<RewardList.DataBean.RewardsBean> commonAdapter;
    /**
     * The adapter receives this list when it is built, so it must be changed in place with clear
     * and addAll. Assigning a new list here would leave the adapter showing the old one.
     */
    List<RewardList.DataBean.RewardsBean> allRewards = new ArrayList<>();
    private EditText et;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_reward_list);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        // convert binds one RewardsBean to a recycled item_reward row: text fields, thumbnail,
        // status badge and the click target.
        commonAdapter = new CommonAdapter<RewardList.DataBean.RewardsBean>(this, R.layout.item_reward, allRewards) {


            @Override
            protected void convert(ViewHolder holder, final RewardList.DataBean.RewardsBean rewardsBean, int position) {
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_search_type = holder.getView(R.id.tv_search_type);
                TextView tv_money = holder.getView(R.id.tv_money);
                TextView tv_moods = holder.getView(R.id.tv_moods);
                ImageView iv_header = holder.getView(R.id.iv_header);
                ImageView iv_type = holder.getView(R.id.iv_type);

                RelativeLayout relativeItem = holder.getView(R.id.relative_item);
                // The click sends only the reward's id, under the key "id". Each bind attaches a
                // new listener, so a recycled row always opens the reward it currently shows.
                setOnClickSolveShake(relativeItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", rewardsBean.getId());
                        startActivity(RewardDetailActivity.class, bundle);
                    }
                });
                tv_title.setText(rewardsBean.getTitle());
                tv_search_type.setText(rewardsBean.getType());
                // String concatenation prefixes the price with a yuan sign, so a price of 50 is
                // shown as ¥50.
                tv_money.setText("¥" + rewardsBean.getPrice());
                // Appending "" produces a String, so the CharSequence overload of setText is used
                // whatever type getPopularity returns.
                tv_moods.setText(rewardsBean.getPopularity() + "");
                ImageLoader.loadImage(rewardsBean.getThumb(), RewardListActivity.this, iv_header, R.mipmap.prestrain);
                // Only the three listed status values set a badge. Any other status sets no image,
                // and iv_type keeps whatever it already showed.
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
                // Both branches send the current text, and empty text sends "". Each edit starts
                // its own request, and only the answer for the text now in the box is shown.
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    initData(et.getText().toString());
                } else {
                    initData("");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView sends no request, so the first load comes from here. Coming back from the
        // detail screen reloads the list with the keyword still in the box.
        initData(et.getText().toString());
    }

    /**
     * Adds "keywords" and type "reward" to the base parameters from API.newParams and sends a GET
     * to the reward list URL. keyWord is captured by the callback and is compared against the box
     * when the answer arrives.
     */
    private void initData(String keyWord) {
        String url = API.Reward.Reward_list_collcet;
        HashMap<String, Object> hashMap = API.newParams();
        hashMap.put("keywords", keyWord);
        hashMap.put("type", "reward");
        HttpRequest.get(url, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // The rows are replaced only when theSameDeviece(response) returns false and the
                // box still holds keyWord. Otherwise the current rows stay as they are.
                boolean theSameDeviece = theSameDeviece(response);
                // For example, typing "a" and then "ab" sends two requests. If the answer for "a"
                // arrives last, the box holds "ab", so that answer is dropped.
                if (!theSameDeviece && keyWord.equals(et.getText().toString())) {
                    Gson gson = new Gson();
                    RewardList rewardList = gson.fromJson(result, RewardList.class);
                    RewardList.DataBean data = rewardList.getData();
                    List<RewardList.DataBean.RewardsBean> rewards = data.getRewards();
                    // allRewards is cleared before it is refilled, so the new rows replace the old
                    // ones instead of being added to them. The adapter is notified only after the
                    // list is complete.
                    allRewards.clear();
                    allRewards.addAll(rewards);
                    commonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // When a request fails, the shown rows stay as they are and only theSameDeviece
                // sees the response.
                theSameDeviece(response);
            }
        });
    }

    @Override
    protected void loadData() {

    }
}
