/*
 * Shows one reward's details, fetched by the id passed in the launching intent, and lets the user
 * sign up for it or toggle it as collected. initView reads the id and binds every view; loadData
 * uses those views, so it has to run after initView. loadData sends a GET and, when theSameDeviece
 * returns false, fills the texts, images, up to five applicant rows, the collect icon and a
 * three-step status indicator. It also attaches the click listeners that call collectOrCancle and,
 * in one case only, sign(). The collect listener and collectOrCancle share the collectType field.
 */
package com.talvavik.stroboscopiccard.app.reward;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.MainActivity;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.reward.been.RewardDetail;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDetailActivity extends BaseActivity {
    /**
     * Reward id from the intent's "id" extra, sent by all three requests; it stays null when the
     * intent carries no extras.
     */
    private String id;
    @Override
    protected void initVariables() {
    }
    private TextView tv_iv_title;
    private ImageView iv_photo,iv_baomingzhong,iv_jingbiaozhong,iv_paper,iv_coloect,iv_yijiebang;
    private CircleImageView iv_release_header;
    private TextView tv_name_one, tv_name_two, tv_name_three, tv_name_four, tv_name_five, tv_release_name, tv_type, tv_price, tv_time, tv_popularity, tv_detail,
            tv_apply_num, tv_baomingzhong, tv_jingbiaozhong, tv_yiijiebang;
    private View view_baomingzhong, view_jingbiaozhong;
    private TextView tv_apply;
    private LinearLayout linear_one, linear_two, linear_three, linear_four, linear_five;
    //人物头像
    private CircleImageView iv_header_one, iv_header_two, iv_header_three, iv_header_four, iv_header_five;
    /**
     * 1 means the reward is collected, so the next collect click cancels; 2 means it is not.
     * loadData overwrites this default before any collect listener exists.
     */
    private int collectType = 1;

    /**
     * Loads the layout and binds the views. The only listeners set here are the back arrow and
     * iv_paper; the collect icon and apply button get theirs in loadData.
     */
    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_reward_detail);
        //获取参数
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
        }
        //返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_iv_title = (TextView) findViewById(R.id.tv_iv_title);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_baomingzhong = (ImageView) findViewById(R.id.iv_baomingzhong);
        iv_jingbiaozhong = (ImageView) findViewById(R.id.iv_jingbiaozhong);
        iv_paper = (ImageView) findViewById(R.id.iv_paper);
        iv_coloect = (ImageView) findViewById(R.id.iv_coloect);
        iv_yijiebang = (ImageView) findViewById(R.id.iv_yijiebang);
        iv_release_header = (CircleImageView) findViewById(R.id.iv_release_header);
        tv_release_name = (TextView) findViewById(R.id.tv_release_name);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_popularity = (TextView) findViewById(R.id.tv_popularity);
        tv_detail = (TextView) findViewById(R.id.tv_detail);
        tv_apply_num = (TextView) findViewById(R.id.tv_apply_num);
        tv_baomingzhong = (TextView) findViewById(R.id.tv_baomingzhong);
        tv_jingbiaozhong = (TextView) findViewById(R.id.tv_jingbiaozhong);
        tv_yiijiebang = (TextView) findViewById(R.id.tv_yiijiebang);
        view_baomingzhong = findViewById(R.id.view_baomingzhong);
        view_jingbiaozhong = findViewById(R.id.view_jingbiaozhong);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        linear_one = (LinearLayout) findViewById(R.id.linear_one);
        linear_two = (LinearLayout) findViewById(R.id.linear_two);
        linear_three = (LinearLayout) findViewById(R.id.linear_three);
        linear_four = (LinearLayout) findViewById(R.id.linear_four);
        linear_five = (LinearLayout) findViewById(R.id.linear_five);
        iv_header_one = (CircleImageView) findViewById(R.id.iv_header_one);
        iv_header_two = (CircleImageView) findViewById(R.id.iv_header_two);
        iv_header_three = (CircleImageView) findViewById(R.id.iv_header_three);
        iv_header_four = (CircleImageView) findViewById(R.id.iv_header_four);
        iv_header_five = (CircleImageView) findViewById(R.id.iv_header_five);
        tv_name_one = (TextView) findViewById(R.id.tv_name_one);
        tv_name_two = (TextView) findViewById(R.id.tv_name_two);
        tv_name_three = (TextView) findViewById(R.id.tv_name_three);
        tv_name_four = (TextView) findViewById(R.id.tv_name_four);
        tv_name_five = (TextView) findViewById(R.id.tv_name_five);


        // Opens MainActivity with jumpFlag 2 and finishes this screen, so back navigation does not
        // return here.
        setOnClickSolveShake(iv_paper, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("jumpFlag", 2);
                startActivity(MainActivity.class,bundle);
                finish();
            }
        });
    }

    /**
     * Signs the user up for this reward. Only the apply button calls it, and only when the status
     * matches the first case and data.isIs_sign() is false.
     */
    public void sign() {
        // The logged-in base body is appended to the URL, while the id goes in a JSON body built
        // from a one-entry map, for example {"id":"42"} when id is "42".
        String url = API.Reward.sign_reward + API.getLoginedBaseBody();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", id);
        Gson gson = new Gson();
        final String s = gson.toJson(hashMap);
        HttpRequest.post(url, null, null, s, new HttpStringCallback() {
            @Override
            public void onSuccess(String response, Response raw) {
                // Success UI runs only when theSameDeviece returns false.
                boolean b = theSameDeviece(raw);
                if (!b) {
                    try {
                        //将json字符串转换成json对象
                        JSONObject jsonObject = new JSONObject(response);
                        // Any code other than 200 is ignored without feedback; a 200 shows the
                        // toast, opens SignSuccessActivity and finishes this screen.
                        if (jsonObject.getInt("code") == 200) {
                            ToastUtil.showShortToast("报名成功");
                            startActivity(SignSuccessActivity.class);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e, String error, Response raw) {
                theSameDeviece(raw);
                // The error body is parsed into an ErrorMessage. A toast appears only for code 400
                // with the message "PerfectInformation"; every other error is silent apart from
                // the theSameDeviece call.
                ErrorMessage errorMessage = ErrorMessage.getClass(error);
                if (errorMessage.getCode() == 400 && errorMessage.getMessage().equals("PerfectInformation")) {
                    ToastUtil.showShortToast("请完善个人信息");
                }
            }
        });
    }

    /**
     * Fetches the reward's details and renders them. The progress shown here is hidden on both the
     * success and error paths.
     */
    @Override
    protected void loadData() {
        showProgress(false);
        String url = API.Reward.Reward_INFO;
        // GET parameters come from API.newParams() with the reward id added; unlike sign and
        // collectOrCancle, no logined base body is appended to the URL.
        HashMap<String, String> hashMap = API.newParams();
        hashMap.put("id", id);
        HttpRequest.get(url, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String response, Response raw) {
                hideProgress();
                boolean b = theSameDeviece(raw);
                if (!b) {
                    Gson gson = new Gson();
                    // Gson maps the whole response onto RewardDetail; the screen reads only its
                    // data object.
                    RewardDetail rewardDetail = gson.fromJson(response, RewardDetail.class);
                    RewardDetail.DataBean data = rewardDetail.getData();
                    tv_iv_title.setText(data.getTitle());
                    tv_release_name.setText(data.getPublisher());
                    tv_type.setText(data.getType());
                    tv_price.setText("¥" + data.getPrice());
                    tv_popularity.setText("" + data.getPopularity());
                    tv_detail.setText(data.getInfo());
                    tv_apply_num.setText(data.getNumber() + "人");
                    // created_at is in seconds.
                    Date date = new Date(data.getCreated_at() * 1000L);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
                    String format = sdf.format(date);
                    tv_time.setText(format);
                    // Declared final so the apply-button branch of the status switch can read it.
                    final boolean is_sign = data.isIs_sign();
                    ImageLoader.loadImage(data.getThumb(), RewardDetailActivity.this, iv_photo, R.mipmap.prestrain);
                    ImageLoader.loadImage(data.getPublisher_head(), RewardDetailActivity.this, iv_release_header, R.mipmap.header_deful);
                    String status = data.getStatus();
                    // A missing or empty applicant list hides all five rows with INVISIBLE, so
                    // they keep their space in the layout.
                    if (data.getName_list() == null || data.getName_list().size() == 0) {
                        linear_one.setVisibility(View.INVISIBLE);
                        linear_two.setVisibility(View.INVISIBLE);
                        linear_three.setVisibility(View.INVISIBLE);
                        linear_four.setVisibility(View.INVISIBLE);
                        linear_five.setVisibility(View.INVISIBLE);
                    } else {
                        // Each index from 0 to 4 fills one fixed row with that applicant's head
                        // portrait and full name. Entries past index 4 are ignored, and rows past
                        // the list's size keep the visibility the layout gave them. For example, a
                        // 3-entry list fills rows one to three only.
                        for (int i = 0; i < data.getName_list().size(); i++) {
                            if (i == 0) {
                                linear_one.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), RewardDetailActivity.this, iv_header_one, R.mipmap.header_deful);
                                tv_name_one.setText(data.getName_list().get(i).getFull_name());
                            } else if (i == 1) {
                                linear_two.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), RewardDetailActivity.this, iv_header_two, R.mipmap.header_deful);
                                tv_name_two.setText(data.getName_list().get(i).getFull_name());
                            } else if (i == 2) {
                                linear_three.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), RewardDetailActivity.this, iv_header_three, R.mipmap.header_deful);
                                tv_name_three.setText(data.getName_list().get(i).getFull_name());
                            } else if (i == 3) {
                                linear_four.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), RewardDetailActivity.this, iv_header_four, R.mipmap.header_deful);
                                tv_name_four.setText(data.getName_list().get(i).getFull_name());
                            } else if (i == 4) {
                                linear_five.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), RewardDetailActivity.this, iv_header_five, R.mipmap.header_deful);
                                tv_name_five.setText(data.getName_list().get(i).getFull_name());
                            }
                        }
                    }

                    // Both branches attach the same listener. It reads collectType when clicked,
                    // not when attached, so after collectOrCancle flips the field, the next click
                    // sends the opposite value.
                    boolean is_collected = data.isIs_collected();
                    if (is_collected) {
                        collectType = 1;//取消收藏
                        iv_coloect.setImageResource(R.mipmap.collect_select);
                        setOnClickSolveShake(iv_coloect, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                collectOrCancle(collectType);
                            }
                        });
                    } else {
                        collectType = 2;//收藏
                        iv_coloect.setImageResource(R.mipmap.shouchang_normal);
                        setOnClickSolveShake(iv_coloect, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                collectOrCancle(collectType);
                            }
                        });
                    }
                    //悬赏状态：报名中，竞标中，已揭榜
                    switch (status) {
                        // Each case sets the three step icons, their text colours and the two
                        // connector views. The active colour is color_text; inactive steps and
                        // connectors are color_999999, and connectors that have been passed are
                        // color_68B2FF. This case marks only the first step, and it is the only
                        // case in which the apply button can be active.
                        case "报名中":
                            iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                            tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                            view_baomingzhong.setBackgroundResource(R.color.color_999999);
                            tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_999999));
                            iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_normal);
                            view_jingbiaozhong.setBackgroundResource(R.color.color_999999);
                            tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_999999));
                            iv_yijiebang.setImageResource(R.mipmap.yijiebang_normal);
                            // When already signed, the button is greyed and made non-clickable.
                            // Otherwise it turns color_68B2FF and its click calls sign().
                            if (is_sign) {
                                tv_apply.setText("已报名");
                                tv_apply.setBackgroundResource(R.color.color_999999);
                                tv_apply.setClickable(false);
                            } else {
                                tv_apply.setText("我要报名");
                                tv_apply.setClickable(true);
                                tv_apply.setBackgroundResource(R.color.color_68B2FF);
                                setOnClickSolveShake(tv_apply, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        sign();
                                    }
                                });
                            }

                            break;
                        // The first two steps and the connector between them are marked. The apply
                        // button is greyed and non-clickable but keeps its sign-up label.
                        case "竞标中":
                            iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                            tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                            view_baomingzhong.setBackgroundResource(R.color.color_68B2FF);
                            tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_text));
                            iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_select);
                            view_jingbiaozhong.setBackgroundResource(R.color.color_999999);
                            tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_999999));
                            iv_yijiebang.setImageResource(R.mipmap.yijiebang_normal);
                            tv_apply.setClickable(false);
                            tv_apply.setBackgroundResource(R.color.color_999999);
                            tv_apply.setText("我要报名");
                            break;
                        // All three steps and both connectors are marked, and the apply button is
                        // disabled the same way as in the previous case. A status matching none of
                        // the three cases leaves these views as they were.
                        case "已揭榜":
                            iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                            tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                            view_baomingzhong.setBackgroundResource(R.color.color_68B2FF);
                            tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_text));
                            iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_select);
                            view_jingbiaozhong.setBackgroundResource(R.color.color_68B2FF);
                            tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_text));
                            iv_yijiebang.setImageResource(R.mipmap.yijingbang_select);
                            tv_apply.setClickable(false);
                            tv_apply.setBackgroundResource(R.color.color_999999);
                            tv_apply.setText("我要报名");
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e, String error, Response raw) {
                hideProgress();
                theSameDeviece(raw);
            }
        });
    }

    //收藏
    private void collectOrCancle(final int type) {
        // The request is the same whether collecting or cancelling: the id plus type "reward" as
        // JSON, posted to the collect URL with the logined base body appended. The type argument
        // only decides how the UI flips on success.
        String url = API.Reward.colloect + API.getLoginedBaseBody();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("type", "reward");
        Gson gson = new Gson();
        final String s = gson.toJson(hashMap);
        HttpRequest.post(url, null, null, s, new HttpStringCallback() {
            @Override
            public void onSuccess(String response, Response raw) {
                boolean b = theSameDeviece(raw);
                if (!b) {
                    // On type 1 the reward was collected, so success sets collectType to 2 and
                    // shows the normal icon; otherwise collectType becomes 1 and shows the
                    // selected icon. On error nothing changes, so the next click repeats the same
                    // direction.
                    if (type == 1) {
                        collectType = 2;
                        iv_coloect.setImageResource(R.mipmap.shouchang_normal);
                        ToastUtil.showShortToast("取消收藏成功");
                    } else {
                        collectType = 1;
                        iv_coloect.setImageResource(R.mipmap.collect_select);
                        ToastUtil.showShortToast("收藏成功");
                    }

                }
            }

            @Override
            public void onError(Exception e, String error, Response raw) {
                // On failure this calls only theSameDeviece, with no toast and no change to the
                // icon or collectType.
                theSameDeviece(raw);
            }
        });
    }
}
