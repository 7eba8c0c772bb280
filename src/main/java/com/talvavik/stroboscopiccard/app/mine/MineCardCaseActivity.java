/*
 * Shows the signed-in user's saved cards in a swipeable vertical list, filtered by a search box,
 * and lets the user open, add or delete a card. Every load goes through inData. It fetches the
 * list for the current box text and refills the data list that the adapter draws from. It runs on
 * each text change and on each resume, but on resume only when showLoginDialog() returns true.
 * Deleting posts the card's id and type, then reloads through inData with the success toast
 * enabled. onResume and the callbacks read et, so initView must have bound it before the first
 * resume.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.been.CardList;
import com.talvavik.stroboscopiccard.app.cardcase.CardCaseDetailActivity;
import com.talvavik.stroboscopiccard.app.homepager.CardAddActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.SwipeItemLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class MineCardCaseActivity extends BaseActivity {


    private RecyclerView recycler;
    private CommonAdapter<CardList.DataBean.CardsBean> commonAdapter;
    /**
     * Backing list shared with commonAdapter; inData clears and refills this same object in place,
     * so the adapter only needs notifyDataSetChanged rather than a new list.
     */
    List<CardList.DataBean.CardsBean> data = new ArrayList<>();
    private EditText et;
    private TextView tvAdd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_card_case);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recycler);

        recycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        LinearLayoutManager linearLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        tvAdd = (TextView) findViewById(R.id.tv_add);
        setOnClickSolveShake(tvAdd, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(CardAddActivity.class);
            }
        });

        // convert runs for each bound row with that row's CardsBean; the click listeners capture
        // the bean as final, so each row opens or deletes exactly the card it is currently
        // showing.
        commonAdapter = new CommonAdapter<CardList.DataBean.CardsBean>(this, R.layout.irem_card_list, data) {
            @Override
            protected void convert(ViewHolder holder, final CardList.DataBean.CardsBean cardsBean, int position) {
                CircleImageView ivHeader = holder.getView(R.id.iv_header);
                RelativeLayout relativeDelete = holder.getView(R.id.relative_delete);
                TextView tvName = holder.getView(R.id.tv_name);
                TextView tvJob = holder.getView(R.id.tv_job);
                TextView tvCompany = holder.getView(R.id.tv_company);
                TextView tvPhone = holder.getView(R.id.tv_phone);
                TextView tvEmail = holder.getView(R.id.tv_email);
                RelativeLayout item = holder.getView(R.id.relative_item);
                ImageLoader.loadImage(cardsBean.getHead_portrait(), MineCardCaseActivity.this, ivHeader, R.mipmap.header_deful);
                tvCompany.setText(cardsBean.getCompany());
                tvName.setText(cardsBean.getFull_name());
                tvJob.setText(cardsBean.getJob());
                tvPhone.setText(cardsBean.getPhone());
                tvEmail.setText(cardsBean.getEmail());

                setOnClickSolveShake(item, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail screen gets the whole bean under "cardsBean" and also name,
                        // url and type as separate string extras.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("cardsBean", cardsBean);
                        bundle.putString("name",cardsBean.getFull_name());
                        bundle.putString("url",cardsBean.getCard_url());
                        bundle.putString("type",cardsBean.getType());
                        startActivity(CardCaseDetailActivity.class, bundle);
                    }
                });

                setOnClickSolveShake(relativeDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row is not removed locally; deleteItem asks the server to delete the
                        // card and then reloads the whole list.
                        deleteItem(cardsBean.getId(), cardsBean.getType());
                    }
                });
            }
        };
        recycler.setAdapter(commonAdapter);
        et = (EditText) findViewById(R.id.et);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The box text becomes the keywords and an empty box sends "", so clearing the
                // search still triggers a reload.
                if (!TextUtils.isEmpty(et.getText().toString())) {
                    inData(et.getText().toString(),false);
                } else {
                    inData("",false);
                }

            }
        });


    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads with the current search text, so coming back from CardAddActivity or the detail
        // screen refreshes the results under the same filter; nothing loads when showLoginDialog()
        // returns false.
        if (showLoginDialog()) {
            if (!TextUtils.isEmpty(et.getText().toString())) {
                inData(et.getText().toString(),false);
            } else {
                inData("",false);
            }
        }
    }

    private void deleteItem(String id, String type) {
        // The progress shown here is hidden by the reload's callbacks in inData, or by onError
        // below.
        showProgress(true);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("type", type);
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        // The id and type travel as a JSON body, while the parameters from
        // API.getLoginedBaseBody() are appended to the URL.
        String URL = API.CardCase.DELETE_ITEM + API.getLoginedBaseBody();
        HttpRequest.post(URL, null, null, json, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // The list reloads only when theSameDeviece returns false, passing flag true so
                // the deletion toast appears once the refreshed list is applied.
                boolean same = theSameDeviece(response);
                if (!same) {
                  if (!TextUtils.isEmpty(et.getText().toString())) {
                        inData(et.getText().toString(),true);
                    } else {
                        inData("",true);
                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
                hideProgress();
            }
        });


    }


    /**
     * Example: typing "a" and then "ab" sends two requests; if the reply for "a" arrives last, it
     * fails the keyword check below and the list keeps the "ab" results. flag is true only for the
     * reload that follows a delete.
     */
    private void inData(String keywords, final boolean flag) {
        // Keywords are added to the base parameters from API.newParams() and sent with the GET
        // request.
        final HashMap hashMap = API.newParams();
        hashMap.put("keywords", keywords);
        String url = API.CardCase.GETCARD_LIST;
        HttpRequest.get(url, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {

                hideProgress();
                boolean same = theSameDeviece(response);
                // An answer for a keyword the box no longer holds is dropped.
                if (!same && keywords.equals(et.getText().toString())) {
                    // The reply replaces the list entirely: old rows are cleared and the cards
                    // from the response's data.cards are added in their given order.
                    data.clear();
                    Gson gson = new Gson();
                    CardList cardList = gson.fromJson(result, CardList.class);
                    List<CardList.DataBean.CardsBean> cards = cardList.getData().getCards();
                    data.addAll(cards);
                    commonAdapter.notifyDataSetChanged();
                    // The toast ("删除成功", deletion succeeded) shows only for a delete-triggered
                    // reload whose reply was applied, not for search or resume loads.
                    if (flag){
                        ToastUtil.showShortToast("删除成功");
                    }
                }

            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
                hideProgress();
            }
        });
    }
}
