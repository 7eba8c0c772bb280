/*
 * Shows a vertical list of rewards from the server, filtered by the text in the search box.
 * `initData` is the single loading path: `onResume` and every edit of the box call it, and it
 * fills the shared `allRewards` list in place before notifying the adapter. `onResume` reads `et`,
 * so it relies on `initView` having assigned it first. The adapter binds each reward row and sends
 * a tap to one of two detail screens, depending on whether the logged-in uid matches the reward's
 * publisher.
 */
package com.talvavik.stroboscopiccard.app.reward.fragment;

import android.os.Bundle;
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
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.MineRewardDetailActivity;
import com.talvavik.stroboscopiccard.app.reward.RewardDetailActivity;
import com.talvavik.stroboscopiccard.app.reward.been.RewardList;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 悬赏列表
 */
public class RewardFragment extends BaseFragment {
    public static final String TAG = RewardFragment.class.getSimpleName();
    private RecyclerView recycler;
    /**
     * Backing list handed to the adapter in initView. It is cleared and refilled in place rather
     * than replaced, because the adapter keeps the instance it was given and would never see a new
     * list.
     */
    List<RewardList.DataBean.RewardsBean> allRewards = new ArrayList<>();
    private CommonAdapter<RewardList.DataBean.RewardsBean> commonAdapter;
    private EditText et;
    /**
     * Refreshed on every logged-in initData call; row clicks compare it with each reward's
     * publisher id.
     */
    private String uid;

    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        recycler = findViewById(R.id.recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        commonAdapter = new CommonAdapter<RewardList.DataBean.RewardsBean>(getActivity(), R.layout.item_reward, allRewards) {
            @Override
            protected void convert(final ViewHolder holder, final RewardList.DataBean.RewardsBean rewardsBean, int position) {
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_search_type = holder.getView(R.id.tv_search_type);
                TextView tv_money = holder.getView(R.id.tv_money);
                TextView tv_moods = holder.getView(R.id.tv_moods);
                ImageView iv_header = holder.getView(R.id.iv_header);
                ImageView iv_type = holder.getView(R.id.iv_type);
                RelativeLayout relative_item = holder.getView(R.id.relative_item);

                // The listener captures the final rewardsBean, so a tap acts on the reward bound
                // to that row by the latest convert call.
                setOnClickSolveShake(relative_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Own rewards open MineRewardDetailActivity only after the auth check
                        // below; anyone else's reward opens RewardDetailActivity with no check.
                        if (uid.equals(rewardsBean.getPublisher_id())) {
                            //我发布的悬赏
                            Bundle bundle = new Bundle();
                            bundle.putString("id", rewardsBean.getId());
                            User user = User.getInstance();
                            int personalAuth = user.getPersonalAuth();
                            int companyAuth = user.getCompanyAuth();
                            // Either auth value equal to 2 is enough; otherwise only a toast is
                            // shown and nothing opens.
                            if (personalAuth == 2 || companyAuth == 2) {
                                startActivity(MineRewardDetailActivity.class, bundle);
                            } else {
                                ToastUtil.showShortToast("请您完成认证在查看");
                            }

                        } else {
                            //别人发布的悬赏
                            Bundle bundle = new Bundle();
                            bundle.putString("id", rewardsBean.getId());
                            startActivity(RewardDetailActivity.class, bundle);
                        }


                    }
                });

                tv_title.setText(rewardsBean.getTitle());
                tv_search_type.setText(rewardsBean.getType());
                tv_money.setText("¥" + rewardsBean.getPrice());
                // The appended "" turns the number into text; setText with a bare int would be
                // read as a string resource id. For example, a popularity of 15 shows "15".
                tv_moods.setText(rewardsBean.getPopularity() + "");
                ImageLoader.loadImage(rewardsBean.getThumb(), RewardFragment.this, iv_header, R.mipmap.prestrain);
                // Only these three status strings set a badge; for any other status no image is
                // set, so a recycled row keeps whatever badge it last showed.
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
        et = findViewById(R.id.et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both branches pass the box's current text, since an empty box yields "".
                // initData treats "" as no keyword filter.
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    initData(et.getText().toString());
                } else {
                    initData("");
                }

            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_reward;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches each time the fragment resumes, such as when a detail screen closes, and keeps
        // the current filter text.
        initData(et.getText().toString());

    }

    @Override
    protected void loadData() {

    }

    private void initData(String s) {
        // When this returns false, nothing is requested and the list is left unchanged.
        boolean isLogin = showLoginDialog();
        if (isLogin) {
            uid = User.getInstance().getUid();
            final HashMap hashMap = API.newParams();
            // The keyword is added only when non-empty, so "" requests the unfiltered list.
            if (!TextUtils.isEmpty(s)) {
                hashMap.put("keywords", s);
            }

            HttpRequest.get(API.Reward.Reward_list, hashMap, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    boolean b = theSameDeviece(response);
                    // When the base-class check on the response returns true, the result is
                    // dropped and the list keeps its old rows.
                    if (b) return;
                    Gson gson = new Gson();
                    final RewardList rewardList = gson.fromJson(result, RewardList.class);
                    //悬赏列表
                    RewardList.DataBean data = rewardList.getData();
                    List<RewardList.DataBean.RewardsBean> rewards = data.getRewards();
                    // The old rows are cleared before adding; a null rewards field leaves the list
                    // empty rather than stale.
                    allRewards.clear();
                    if (rewards != null) {
                        allRewards.addAll(rewards);
                    }
                    commonAdapter.notifyDataSetChanged();
                }

                // Failures are ignored, so the previous results stay on screen.
                @Override
                public void onError(Exception e, String errorMsg, Response response) {

                }
            });
        }

    }
}
