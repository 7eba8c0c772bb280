/*
 * Builds a two-tab pager, company then person, and fills only the person tab with cards found by
 * keyword. `loadPersonData` replaces the shared `data` list in place. It runs on every resume,
 * when the person tab is selected, and on each edit of the search box while `mPosittion` says the
 * person tab is current. Each card row offers a card exchange while its `is_send` is "0".
 * `sendFriend` posts that request and, on success, flips the flag locally so the row redraws as
 * sent without refetching. The company page is inflated and shown, but nothing here fills it.
 */
package com.talvavik.stroboscopiccard.app.search;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.adapter.VpAdapter;
import com.talvavik.stroboscopiccard.app.search.been.PersonCard;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 搜索Fragment
 */
public class SearchFragment extends BaseFragment {

  public static final String TAG = SearchFragment.class.getSimpleName();
  private SlidingTabLayout Stl;
  private ViewPager viewPager;
  /**
   * Pages in tab order: index 0 is the company page and index 1 the person page. They must line up
   * with titles.
   */
  private List<View> list = new ArrayList<>();
  private String[] titles = {"企业", "个人"};
  private RecyclerView recycler;
  private CommonAdapter<PersonCard.DataBean.CardsBean> commonAdapter;
  /**
   * Starts at 0, matching the pager's first page, and changes only in onPageSelected. The text
   * watcher reads it to decide whether to search.
   */
  private int mPosittion = 0;
  private EditText et;
  /**
   * Adapter backing list; it is cleared and refilled in place so the adapter keeps seeing the same
   * instance.
   */
  private List<PersonCard.DataBean.CardsBean> data = new ArrayList<>();

  @Override
  protected void initVariables(Bundle bundle) {

  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_search;
  }

  @Override
  protected void initView(View view) {
    Stl = findViewById(R.id.stl);
    viewPager = findViewById(R.id.viewpager);
    et = findViewById(R.id.et);
    View companyPage = LayoutInflater.from(getActivity()).inflate(R.layout.irem_search_company, null);
    View personPage = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_personage, null);
    list.add(companyPage);
    list.add(personPage);
    VpAdapter vpAdapter = new VpAdapter(list);
    viewPager.setAdapter(vpAdapter);
    // This is called after setAdapter, so the pager already holds its two pages when the tab strip
    // binds to it with the two titles.
    Stl.setViewPager(viewPager, titles);
    // The person list lives inside personPage, the page at index 1, not in the fragment's own layout.
    recycler = personPage.findViewById(R.id.reycler);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    recycler.setLayoutManager(layoutManager);
    commonAdapter = new CommonAdapter<PersonCard.DataBean.CardsBean>(getActivity(), R.layout.item_person, data) {
      @Override
      protected void convert(ViewHolder holder, final PersonCard.DataBean.CardsBean cardsBean, int position) {
        CircleImageView iv_header = holder.getView(R.id.iv_header);
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_job = holder.getView(R.id.tv_job);
        TextView tv_company = holder.getView(R.id.tv_company);
        TextView tv_phone = holder.getView(R.id.tv_phone);
        TextView tv_email = holder.getView(R.id.tv_email);
        TextView tv_change = holder.getView(R.id.tv_change);
        // Only "0" makes the button active; any other value shows the grey sent state.
        if (cardsBean.getIs_send().equals("0")) {
          tv_change.setText("交换名片");
          tv_change.setTextColor(getResources().getColor(R.color.activity_blue));
          setOnClickSolveShake(tv_change, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              sendFriend(cardsBean);
            }
          });
        } else {
          tv_change.setTextColor(getResources().getColor(R.color.color_FF999999));
          tv_change.setText("已发送");
          // Clearing the listener matters because rows are recycled: a row that last showed an
          // unsent card would otherwise keep its exchange action.
          tv_change.setOnClickListener(null);
        }
        ImageLoader.loadImage(cardsBean.getHead_portrait(), SearchFragment.this, iv_header, R.mipmap.header_deful);
        tv_company.setText(cardsBean.getCompany());
        tv_name.setText(cardsBean.getFull_name());
        tv_job.setText(cardsBean.getJob());
        tv_phone.setText(cardsBean.getPhone());
        tv_email.setText(cardsBean.getEmail());


      }
    };
    recycler.setAdapter(commonAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // This is stored before the check so the text watcher sees the tab now on screen.
        mPosittion = position;
        // Selecting the company tab fetches nothing; only index 1 triggers a person search with
        // the current text.
        if (mPosittion == 1) {
          if (!TextUtils.isEmpty(et.getText().toString())) {
            loadPersonData(et.getText().toString());
          } else {
            loadPersonData("");
          }
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
    et.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Typing while the company tab is shown sends no request; the text is applied when the
        // person tab is next selected.
        if (mPosittion == 1) {
          if (!TextUtils.isEmpty(et.getText().toString())) {
            loadPersonData(et.getText().toString());
          } else {
            loadPersonData("");
          }
        }
      }
    });

  }

  private void sendFriend(final PersonCard.DataBean.CardsBean cardsBean) {
    boolean isLogin = showLoginDialog();
    if (isLogin) {
      // The body is the JSON object {"receiver": <card uid>}. The login parameters go on the URL
      // through getLoginedBaseBody instead of a params map.
      HashMap<String, String> hashMap = new HashMap<>();
      hashMap.put("receiver", cardsBean.getUid());
      Gson gson = new Gson();
      String s = gson.toJson(hashMap);
      String url = API.Search.SEND_FRIEND + API.getLoginedBaseBody();
      HttpRequest.post(url, null, null, s, new HttpStringCallback() {
        @Override
        public void onSuccess(String result, Response response) {
          boolean b = theSameDeviece(response);
          if (b) return;
          // The bean is marked sent locally and every row is rebound, so this card turns grey and
          // loses its click action without a new search.
          cardsBean.setIs_send("1");
          commonAdapter.notifyDataSetChanged();
          ToastUtil.showShortToast("发送成功");

        }

        @Override
        public void onError(Exception e, String errorMsg, Response response) {
          boolean b = theSameDeviece(response);
          if (b) return;
          ErrorMessage errorMessage = ErrorMessage.getClass(errorMsg);
          // Only a 400 whose message is "Repeated" or "PerfectInformation" gets a toast; any other
          // error passes silently.
          if (errorMessage.getCode() == 400) {
            if (errorMessage.getMessage().equals("Repeated")) {
              ToastUtil.showShortToast("重复发送请求");
            } else if (errorMessage.getMessage().equals("PerfectInformation")) {
              ToastUtil.showShortToast("请先完善个人信息");
            }
          }

        }

      });
    }

  }


  @Override
  public void onResume() {
    super.onResume();
    // Reloads with the text in the search box, whichever tab is shown.
    loadPersonData(et.getText().toString());
  }


  @Override
  protected void loadData() {

  }

  private void loadPersonData(String keywords) {
    boolean isLogin = showLoginDialog();
    if (isLogin) {
      HashMap params = API.newParams();
      // Unlike the reward list, the keyword is sent even when empty, so "" goes to the server as
      // an explicit keyword value.
      params.put("keywords", keywords);
      final Gson gson = new Gson();

      HttpRequest.get(API.Search.SERARCH_PERSON, params, null, new HttpStringCallback() {
        @Override
        public void onSuccess(String result, Response response) {
          boolean b = theSameDeviece(response);
          if (b) return;
          // Old cards are dropped before the new response is parsed and added, so the list shows
          // only this search's results.
          data.clear();
          PersonCard personCard = gson.fromJson(result, PersonCard.class);
          data.addAll(personCard.getData().getCards());
          commonAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Exception e, String errorMsg, Response response) {
          // On failure only the device check runs; the previously shown cards remain.
          theSameDeviece(response);
        }
      });
    }

  }

}
