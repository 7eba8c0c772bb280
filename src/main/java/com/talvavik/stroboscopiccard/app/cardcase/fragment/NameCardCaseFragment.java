/*
 * Shows the user's saved name cards in a RecyclerView, filtered by the keyword typed in the search
 * box. Every load goes through inData, which GETs the card list with that keyword, clears and
 * refills the shared data list, and notifies the adapter. onResume, each text change and a
 * successful delete all call it. The delete area in a row POSTs the card's id and type and then
 * reloads with isDelete true. Tapping a row opens CardCaseDetailActivity. When theSameDeviece
 * returns true for a response, the list is left as it was.
 */
package com.talvavik.stroboscopiccard.app.cardcase.fragment;

import android.os.Bundle;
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
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;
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

/**
 * 名片夹
 */
public class NameCardCaseFragment extends BaseFragment {
    public static final String TAG = NameCardCaseFragment.class.getSimpleName();
    private RecyclerView recycler;
    private TextView tvAdd;
    private CommonAdapter<CardList.DataBean.CardsBean> commonAdapter;
     /**
      * Rows backing commonAdapter; this same list object is passed to the adapter's constructor,
      * so inData clears and refills it in place rather than assigning a new list.
      */
     List<CardList.DataBean.CardsBean> data = new ArrayList<>();
    /**
     * Search box; its current text is the keyword for every reload, including the ones after a
     * delete and on resume.
     */
    private EditText et;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_name_card_case;
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {


    }

    @Override
    protected void initView(View view) {
        recycler = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recycler.setLayoutManager(linearLayoutManager);
        recycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(getActivity()));
        tvAdd = (TextView) findViewById(R.id.tv_add);
        setOnClickSolveShake(tvAdd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the add screen closes, onResume reloads the list when this fragment comes
                // back.
                startActivity(CardAddActivity.class);
            }
        });

        // convert runs each time a row is bound, so the click listeners are set again on every
        // rebind; each captures that row's final cardsBean rather than its position.
        commonAdapter = new CommonAdapter<CardList.DataBean.CardsBean>(getActivity(), R.layout.irem_card_list, data) {
            @Override
            protected void convert(ViewHolder holder, final CardList.DataBean.CardsBean cardsBean, int position) {
                    CircleImageView ivHeader = holder.getView(R.id.iv_header);
                    TextView tvName = holder.getView(R.id.tv_name);
                    RelativeLayout relativeDelete = holder.getView(R.id.relative_delete);

                    TextView tv_job = holder.getView(R.id.tv_job);
                    TextView tvCompany = holder.getView(R.id.tv_company);
                    TextView tv_phone = holder.getView(R.id.tv_phone);
                    TextView tv_email = holder.getView(R.id.tv_email);
                    RelativeLayout item=holder.getView(R.id.relative_item);

                    // header_deful is passed as the default image for the head portrait.
                    ImageLoader.loadImage(cardsBean.getHead_portrait(), NameCardCaseFragment.this, ivHeader, R.mipmap.header_deful);
                    tvCompany.setText(cardsBean.getCompany());
                    tvName.setText(cardsBean.getFull_name());

                    tv_job.setText(cardsBean.getJob());
                    tv_phone.setText(cardsBean.getPhone());
                    tv_email.setText(cardsBean.getEmail());
                    //点击进入详情页
                    setOnClickSolveShake(item, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle =new Bundle();
                            // The whole bean travels as a Serializable extra, with name, url and
                            // type copied out as separate strings; CardsBean has to stay
                            // Serializable for this to work.
                            bundle.putSerializable("cardsBean",cardsBean);
                            bundle.putString("name",cardsBean.getFull_name());
                            bundle.putString("url",cardsBean.getCard_url());
                            bundle.putString("type",cardsBean.getType());
                            startActivity(CardCaseDetailActivity.class,bundle);
                        }
                    });

                    setOnClickSolveShake(relativeDelete, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is not removed here; it disappears only when the reload that
                            // follows a successful delete replaces data.
                            deleteItem(cardsBean.getId(), cardsBean.getType());
                        }
                    });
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
                // Both branches load with the box's current text, and an empty box sends the empty
                // keyword, so clearing the search reloads with no filter text.
                if (!TextUtils.isEmpty(et.getText().toString())) {

                    inData(et.getText().toString(), false);
                } else {
                    inData("", false);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when showLoginDialog returns true, and keeps the current search text, so a
        // filtered list stays filtered after returning to the screen.
        if (showLoginDialog()) {
            if (!TextUtils.isEmpty(et.getText().toString())) {

                inData(et.getText().toString(), false);
            } else {
                inData("", false);
            }
        }

    }

    private void deleteItem(String id, String type) {
        // A successful delete leaves the progress to the inData callbacks of the reload that
        // follows; a failed one hides it here.
        showProgress(true);
        // Gson turns this map into a JSON object with the keys id and type, which is sent as the
        // POST body.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("id", id);
        hashMap.put("type", type);
        Gson gson = new Gson();
        String json = gson.toJson(hashMap);
        // The delete URL gets the logged-in query from API.getLoginedBaseBody appended, while the
        // list request builds its parameters with API.newParams.
        String URL = API.CardCase.DELETE_ITEM + API.getLoginedBaseBody();
        HttpRequest.post(URL, null, null, json, new HttpStringCallback() {

            @Override
            public void onSuccess(String t, Response response) {
                // isDelete true makes the reload show the delete toast.
                boolean b = theSameDeviece(response);
                // The reload runs only when theSameDeviece returns false.
                if (!b) {
                    if (!TextUtils.isEmpty(et.getText().toString())) {

                        inData(et.getText().toString(), true);
                    } else {
                        inData("", true);
                    }
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // On failure the response still goes through theSameDeviece, the progress is
                // hidden, and nothing is reloaded or toasted.
                theSameDeviece(response);
                hideProgress();
            }
        });
    }

    @Override
    protected void loadData() {

    }

        /**
         * isDelete only decides whether the success toast is shown after the list is replaced; the
         * request is the same in both cases.
         */
        private void inData(String keyWords, final boolean isDelete) {
            HashMap<String, String> params = API.newParams();
            params.put("keywords", keyWords);

            String listUrl = API.CardCase.GETCARD_LIST;
            HttpRequest.get(listUrl, params, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    // hideProgress runs before the device check, so it also closes the progress
                    // opened by deleteItem when the list is not replaced.
                    hideProgress();
                    boolean b = theSameDeviece(response);
                    if (!b) {
                        // Clear and then addAll keep the adapter's list object and replace its
                        // contents with the server's cards in response order.
                        data.clear();
                        Gson gson = new Gson();
                        CardList bean = gson.fromJson(result, CardList.class);
                        List<CardList.DataBean.CardsBean> cards = bean.getData().getCards();
                        data.addAll(cards);
                        commonAdapter.notifyDataSetChanged();
                        if (isDelete) {
                            ToastUtil.showShortToast("删除成功");
                        }
                    }
                }
    
                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    // On error the rows already shown stay on screen unchanged.
                    theSameDeviece(response);
                    hideProgress();
                }
            });
        }


}
