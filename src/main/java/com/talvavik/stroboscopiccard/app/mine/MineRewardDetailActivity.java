/*
 * Shows the details of one reward, identified by the "id" extra. initView binds the views and
 * click handlers, and loadData then fetches the reward from API.Mine.MINE_REWARD_DETAIL and fills
 * the screen from the parsed RewardDetail. The only state the two methods share is the id field:
 * initView reads it, and loadData and each ApplyPersonActivity launch send it. The status string
 * drives a three-step indicator and decides whether tv_edit opens RewardEditActivity with the
 * whole DataBean. Up to five entries of the name list appear in fixed rows.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.reward.been.RewardDetail;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Response;

public class MineRewardDetailActivity extends BaseActivity {

    private ImageView iv_photo,iv_baomingzhong,iv_jingbiaozhong,iv_yijiebang,iv_go;
    private TextView tv_iv_title, tv_release_name,tv_type,tv_price,tv_time,tv_popularity,tv_detail,tv_baomingzhong,tv_jingbiaozhong,tv_yiijiebang,tv_apply_num;
    private CircleImageView iv_release_header;
    private View view_baomingzhong, view_jingbiaozhong;
    private LinearLayout linear_one, linear_two, linear_three, linear_four, linear_five,linear_header;
    private CircleImageView iv_header_one, iv_header_two, iv_header_three, iv_header_four, iv_header_five;
    private TextView tv_name_one, tv_name_two, tv_name_three, tv_name_four, tv_name_five,tv_edit;
    /**
     * Reward id taken from the launching Intent. It stays null when the Intent has no extras, and
     * null is then sent as the request param and put in every ApplyPersonActivity bundle.
     */
    private String id;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_reward_detail);
        // getExtras() returns null when the Intent carries no extras, so the guard keeps a missing
        // id from crashing here.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
        }
        //返回
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        // Every view the response callback in loadData writes to is looked up here. That callback
        // therefore depends on initView having run first, and a view id missing from the layout
        // would leave its field null.
        tv_iv_title = (TextView) findViewById(R.id.tv_iv_title);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        iv_baomingzhong = (ImageView) findViewById(R.id.iv_baomingzhong);
        iv_jingbiaozhong = (ImageView) findViewById(R.id.iv_jingbiaozhong);
        iv_yijiebang = (ImageView) findViewById(R.id.iv_yijiebang);
        iv_go = (ImageView) findViewById(R.id.iv_go);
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
        linear_one = (LinearLayout) findViewById(R.id.linear_one);
        linear_two = (LinearLayout) findViewById(R.id.linear_two);
        linear_three = (LinearLayout) findViewById(R.id.linear_three);
        linear_four = (LinearLayout) findViewById(R.id.linear_four);
        linear_five = (LinearLayout) findViewById(R.id.linear_five);
        linear_header = (LinearLayout) findViewById(R.id.linear_header);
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
        tv_edit = (TextView) findViewById(R.id.tv_edit);


        // linear_header, iv_go and tv_apply_num are three tap targets with the same action: each
        // opens ApplyPersonActivity with the current id.
        setOnClickSolveShake(linear_header, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                startActivity(ApplyPersonActivity.class,bundle);
            }
        });
        setOnClickSolveShake(iv_go, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                startActivity(ApplyPersonActivity.class,bundle);
            }
        });
        setOnClickSolveShake(tv_apply_num, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("id",id);
                startActivity(ApplyPersonActivity.class,bundle);
            }
        });
    }

    @Override
    protected void loadData() {
        // The progress shown here is hidden in both callbacks, so a success and a failure both
        // close it.
        showProgress(false);
        String url = API.Mine.MINE_REWARD_DETAIL;
        HashMap<String, String> params = API.newParams();
        params.put("id", id);
        HttpRequest.get(url, params, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {

                hideProgress();
                // When theSameDeviece returns true, the body is not parsed and every view keeps
                // its layout default.
                if (!theSameDeviece(response)) {
                    Gson gson = new Gson();
                    // The whole body is mapped onto RewardDetail. The inner data is held in a
                    // final local so that the tv_edit listeners created further down can capture
                    // it.
                    RewardDetail rewardDetail = gson.fromJson(result, RewardDetail.class);
                    final RewardDetail.DataBean data = rewardDetail.getData();
                    tv_iv_title.setText(data.getTitle());
                    tv_release_name.setText(data.getPublisher());
                    tv_type.setText(data.getType());
                    // The price gets a currency prefix, so "50" shows as "¥50". Popularity is
                    // concatenated with an empty string so setText receives text and never treats
                    // a number as a resource id. A number of 3 shows as "3人".
                    tv_price.setText("¥"+data.getPrice());
                    tv_popularity.setText(data.getPopularity()+"");
                    tv_detail.setText(data.getInfo());
                    tv_apply_num.setText(data.getNumber()+"人");
                    // created_at is in seconds and Date wants milliseconds.
                    Date date = new Date(data.getCreated_at()* 1000L);
                    // SimpleDateFormat uses the device's default time zone and locale, so the same
                    // created_at can show a different day on devices in other zones.
                    DateFormat format = new SimpleDateFormat("yyyy.MM.dd");
                    String format1 = format.format(date);
                    tv_time.setText(format1);
                    // The resources passed as the last argument are placeholders for the reward
                    // thumbnail and the publisher's head image.
                    ImageLoader.loadImage(data.getThumb(), MineRewardDetailActivity.this, iv_photo, R.mipmap.prestrain);
                    ImageLoader.loadImage(data.getPublisher_head(), MineRewardDetailActivity.this, iv_release_header, R.mipmap.header_deful);

                    String status = data.getStatus();
                    // The loop maps list indexes 0 to 4 onto the five fixed rows, and entries from
                    // index 5 on are never shown. With two names, rows one and two are made
                    // visible and rows three to five keep whatever visibility the layout gave
                    // them.
                    if (data.getName_list()!=null&&data.getName_list().size()!=0){
                        for (int i = 0; i <data.getName_list().size();i++){
                            if (i==0){
                                linear_one.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), MineRewardDetailActivity.this, iv_header_one, R.mipmap.header_deful);
                                tv_name_one.setText(data.getName_list().get(i).getFull_name());
                            }else if (i ==1){
                                linear_two.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), MineRewardDetailActivity.this, iv_header_two, R.mipmap.header_deful);
                                tv_name_two.setText(data.getName_list().get(i).getFull_name());
                            }else if (i ==2){
                                linear_three.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), MineRewardDetailActivity.this, iv_header_three, R.mipmap.header_deful);
                                tv_name_three.setText(data.getName_list().get(i).getFull_name());
                            }else if (i ==3){
                                linear_four.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), MineRewardDetailActivity.this, iv_header_four, R.mipmap.header_deful);
                                tv_name_four.setText(data.getName_list().get(i).getFull_name());
                            }else if (i ==4){
                                linear_five.setVisibility(View.VISIBLE);
                                ImageLoader.loadImage(data.getName_list().get(i).getHead_portrait(), MineRewardDetailActivity.this, iv_header_five, R.mipmap.header_deful);
                                tv_name_five.setText(data.getName_list().get(i).getFull_name());
                            }
                        }
                    }else {
                        // An empty or null name list hides all five rows with INVISIBLE, so they
                        // keep their space in the layout.
                        linear_one.setVisibility(View.INVISIBLE);
                        linear_two.setVisibility(View.INVISIBLE);
                        linear_three.setVisibility(View.INVISIBLE);
                        linear_four.setVisibility(View.INVISIBLE);
                        linear_five.setVisibility(View.INVISIBLE);
                    }
                    // Each case sets all three steps, so the indicator never mixes leftovers from
                    // another state. "报名中" marks only the first step, "竞标中" the first two along
                    // with the first connector in color_68B2FF, and "已揭榜" all three. Any other
                    // status leaves the indicator as laid out and attaches no tv_edit listener.
                    switch (status) {
                        case "报名中":
                            iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                            tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                            view_baomingzhong.setBackgroundResource(R.color.color_999999);
                            tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_999999));
                            iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_normal);
                            view_jingbiaozhong.setBackgroundResource(R.color.color_999999);
                            tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_999999));
                            iv_yijiebang.setImageResource(R.mipmap.yijiebang_normal);
                            // The edit listener is attached only once data has arrived, so tv_edit
                            // has no click action before the response. The whole DataBean travels
                            // to RewardEditActivity as a Serializable under "data".
                            setOnClickSolveShake(tv_edit, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data",data);
                                    startActivity(RewardEditActivity.class,bundle);
                                }
                            });
                            break;
                        case "竞标中":
                            iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                            tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                            view_baomingzhong.setBackgroundResource(R.color.color_68B2FF);
                            tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_text));
                            iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_select);
                            view_jingbiaozhong.setBackgroundResource(R.color.color_999999);
                            tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_999999));
                            iv_yijiebang.setImageResource(R.mipmap.yijiebang_normal);
                            // The same edit action as in the first case, so a reward in either of
                            // these two states can be edited.
                            setOnClickSolveShake(tv_edit, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data",data);
                                    startActivity(RewardEditActivity.class,bundle);
                                }
                            });
                            break;
                        case "已揭榜":
                            iv_baomingzhong.setImageResource(R.mipmap.baomingzhong_select);
                            tv_baomingzhong.setTextColor(getResources().getColor(R.color.color_text));
                            view_baomingzhong.setBackgroundResource(R.color.color_68B2FF);
                            tv_jingbiaozhong.setTextColor(getResources().getColor(R.color.color_text));
                            iv_jingbiaozhong.setImageResource(R.mipmap.jingbiaozhong_select);
                            view_jingbiaozhong.setBackgroundResource(R.color.color_68B2FF);
                            tv_yiijiebang.setTextColor(getResources().getColor(R.color.color_text));
                            iv_yijiebang.setImageResource(R.mipmap.yijingbang_select);
                            // This case attaches no edit listener, and it marks tv_edit as not
                            // clickable with the no_click background.
                            tv_edit.setClickable(false);
                            tv_edit.setBackgroundResource(R.drawable.no_click);
                            break;
                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // On failure, the progress is closed and the response is passed to theSameDeviece;
                // the result is ignored and no view changes.
                hideProgress();
                theSameDeviece(response);
            }
        });
    }
}
