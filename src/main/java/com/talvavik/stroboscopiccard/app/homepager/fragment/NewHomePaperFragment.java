/*
 * Builds a home screen with a looping image banner, a horizontal list of recommended cards, a
 * vertical list of rewards and a row of shortcut tiles that open other activities. initView finds
 * the views, sets up both adapters over the fragment's own lists and binds every click handler.
 * loadData sends three GET requests to the same poster endpoint, with piece set to banner, card
 * and reward; each success fills the banner or appends to the list behind one adapter and notifies
 * it. onResume restarts the banner and, when showLoginDialog() returns true, fetches the data that
 * makes the VR tile clickable; onPause stops the banner. Most actions run only when
 * showLoginDialog() returns true, and every response first goes through theSameDeviece(), with
 * results used only when that returns false.
 */
package com.talvavik.stroboscopiccard.app.homepager.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CustomizeActivity;
import com.talvavik.stroboscopiccard.app.homepager.DisPoseActivity;
import com.talvavik.stroboscopiccard.app.homepager.SelectInfoCardActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.Banner;
import com.talvavik.stroboscopiccard.app.homepager.been.ExplorerAndApk;
import com.talvavik.stroboscopiccard.app.homepager.been.HomerReward;
import com.talvavik.stroboscopiccard.app.homepager.been.RecommendBeen;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.HomeMineRewardDetailActivity;
import com.talvavik.stroboscopiccard.app.mine.RankApproveActivity;
import com.talvavik.stroboscopiccard.app.mine.StroboscopicGroupActivity;
import com.talvavik.stroboscopiccard.app.reward.ReleaseRewardActivity;
import com.talvavik.stroboscopiccard.app.reward.RewardDetailActivity;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.ErrorMessage;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.RecyclerViewSpacesItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * 首页
 */
public class NewHomePaperFragment extends BaseFragment {

    public static final String TAG = NewHomePaperFragment.class.getSimpleName();

    private LinearLayout linear_reward;
    private LinearLayout linear_release_card;
    private LinearLayout linear_commit_stroboscopic;
    private LinearLayout linear_person_custom;
    private LinearLayout linear_vr;
    private ConvenientBanner convenientBanner;
    private ImageView iv_news;
    private TextView tv_famous_more;
    private TextView tv_reward_more;
    private RecyclerView recyler_foamous;
    private RecyclerView recyler_reward;


    /**
     * The adapter is built around the list object below. New cards must be added into that same
     * instance and then followed by notifyDataSetChanged; assigning a new list to the field would
     * leave the adapter showing the old one.
     */
    private CommonAdapter<RecommendBeen.DataBean.CardBean> cardBeanCommonAdapter;
    private List<RecommendBeen.DataBean.CardBean> list = new ArrayList<>();

    /**
     * Same pairing as the card adapter: rewardBeans is the adapter's backing list, so it is only
     * changed in place with addAll.
     */
    private CommonAdapter<HomerReward.DataBean.RewardBean> rewardBeanCommonAdapter;
    private List<HomerReward.DataBean.RewardBean> rewardBeans = new ArrayList<>();
    /**
     * Set only when initExplorerAndApk succeeds. The VR tile's click handler reads its buy URL at
     * click time, not when the handler is bound.
     */
    private ExplorerAndApk.DataBean explorerAndApkData;
    /**
     * Optional host callback. The two "more" links check it for null, so a host that never
     * registers one just gets no reaction to those clicks.
     */
    private RbSelectListener rbSelectListener;
    /**
     * Created once by initApproveDialog and reused on every later click of the reward tile that
     * fails the authentication check.
     */
    private AlertDialog approveDialog;

    public void setRbSelectListener(RbSelectListener rbSelectListener){
        this.rbSelectListener = rbSelectListener;
    }

    @Override
    protected void initVariables(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        // The dialog is built before any click handler, so approveDialog already exists by the
        // time the reward tile or the dialog's own buttons refer to it.
        initApproveDialog();
        convenientBanner = (ConvenientBanner) findViewById(R.id.banner);
        linear_release_card = (LinearLayout) findViewById(R.id.linear_release_card);
        linear_commit_stroboscopic = (LinearLayout) findViewById(R.id.linear_commit_stroboscopic);
        linear_reward = (LinearLayout) findViewById(R.id.linear_reward);
        linear_person_custom = (LinearLayout) findViewById(R.id.linear_person_custom);
        linear_vr = (LinearLayout) findViewById(R.id.linear_vr);
        tv_famous_more = (TextView) findViewById(R.id.tv_famous_more);
        tv_reward_more = (TextView) findViewById(R.id.tv_reward_more);
        recyler_foamous = (RecyclerView) findViewById(R.id.recyler_foamous);
        recyler_reward = (RecyclerView) findViewById(R.id.recyler_reward);
        iv_news = (ImageView) findViewById(R.id.iv_news);

        // Famous cards scroll sideways. The decoration reads its spacing from the map under the
        // key "right_decoration", here set to 42.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyler_foamous.setLayoutManager(linearLayoutManager);
        HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
        stringIntegerHashMap.put("right_decoration", 42);
        recyler_foamous.addItemDecoration(new RecyclerViewSpacesItemDecoration(stringIntegerHashMap));
        // Binds each recommended card into item_famous with portrait, name and company. The add
        // button sends a friend request for that card's uid.
        cardBeanCommonAdapter = new CommonAdapter<RecommendBeen.DataBean.CardBean>(getActivity(), R.layout.item_famous, list) {
            @Override
            protected void convert(ViewHolder holder, final RecommendBeen.DataBean.CardBean cardBean, int position) {
                CircleImageView circleImageView = holder.getView(R.id.iv_header);
                TextView tv_name = holder.getView(R.id.tv_name);
                TextView tv_company = holder.getView(R.id.tv_company);
                TextView tv_add = holder.getView(R.id.tv_add);
                ImageLoader.loadImage(cardBean.getHead_portrait(),NewHomePaperFragment.this,circleImageView,R.mipmap.header_deful);
                tv_name.setText(cardBean.getFull_name());
                tv_company.setText(cardBean.getCompany());
                setOnClickSolveShake(tv_add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login check runs here and again inside sendFriend, so the request is
                        // sent only if both calls return true.
                        boolean b = showLoginDialog();
                        if(b){
                            sendFriend(cardBean);
                        }
                    }
                });
            }
        };
        recyler_foamous.setAdapter(cardBeanCommonAdapter);

        // Rewards are stacked vertically with no item decoration.
        LinearLayoutManager rewardLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyler_reward.setLayoutManager(rewardLinearLayoutManager);
        rewardBeanCommonAdapter = new CommonAdapter<HomerReward.DataBean.RewardBean>(getActivity(), R.layout.item_reward, rewardBeans) {
            @Override
            protected void convert(ViewHolder holder, final HomerReward.DataBean.RewardBean rewardsBean, int position) {
                TextView tv_title = holder.getView(R.id.tv_title);
                TextView tv_search_type = holder.getView(R.id.tv_search_type);
                TextView tv_money = holder.getView(R.id.tv_money);
                TextView tv_moods = holder.getView(R.id.tv_moods);
                ImageView iv_header = holder.getView(R.id.iv_header);
                ImageView iv_type = holder.getView(R.id.iv_type);
                RelativeLayout relativeItem = holder.getView(R.id.relative_item);
                // Tapping a reward compares the logged-in uid with the reward's publisher_id. For
                // example, uid "7" and publisher_id "7" open HomeMineRewardDetailActivity; any
                // other publisher opens RewardDetailActivity. Both screens receive the reward id
                // under the key "id".
                setOnClickSolveShake(relativeItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean b = showLoginDialog();
                        if (b) {
                            String uid = User.getInstance().getUid();
                            if (uid.equals(rewardsBean.getPublisher_id())) {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", rewardsBean.getId());
                                startActivity(HomeMineRewardDetailActivity.class, bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("id", rewardsBean.getId());
                                startActivity(RewardDetailActivity.class, bundle);
                            }
                        }
                    }
                });
                tv_title.setText(rewardsBean.getTitle());
                tv_search_type.setText(rewardsBean.getType());
                // The price is shown with a leading yuan sign. Concatenation turns price and
                // popularity into text before setText.
                tv_money.setText("¥" + rewardsBean.getPrice());
                tv_moods.setText("" + rewardsBean.getPopularity());
                ImageLoader.loadImage(rewardsBean.getThumb(),NewHomePaperFragment.this,iv_header,R.mipmap.header_deful);
                // Only three status values map to an icon. Any other status sets no image on
                // iv_type in this bind.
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
        recyler_reward.setAdapter(rewardBeanCommonAdapter);


        setOnClickSolveShake(linear_reward, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if(b){
                    // Publishing a reward needs either personal or company authentication equal to
                    // 2. For example, personalAuth 1 with companyAuth 2 passes, while 1 and 1 show
                    // approveDialog instead of opening the release screen.
                    User instance = User.getInstance();
                    int personalAuth = instance.getPersonalAuth();
                    int companyAuth = instance.getCompanyAuth();
                    // 未通过个人或企业认证时提示去认证
                    if (personalAuth != 2 && companyAuth != 2) {
                        // show() is skipped while the dialog is already visible, so a repeated
                        // click does not stack it. The return keeps the release screen from
                        // opening.
                        if (approveDialog != null) {
                            if (!approveDialog.isShowing()) {
                                approveDialog.show();
                            }
                        }
                        return;
                    }
                    startActivity(ReleaseRewardActivity.class);
                }
            }
        });


        // Opens the card-selection screen only after the login check passes.
        setOnClickSolveShake(linear_release_card, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if(b){
                    startActivity(SelectInfoCardActivity.class);
                }
            }
        });
        setOnClickSolveShake(iv_news, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if(b) {
                    startActivity(DisPoseActivity.class);
                }
            }
        });
        // The custom tile passes jumpflag 1 so CustomizeActivity can tell it was opened from here.
        setOnClickSolveShake(linear_person_custom, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = showLoginDialog();
                if(b) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("jumpflag",1);
                    startActivity(CustomizeActivity.class,bundle);
                }
            }
        });
        // Two flags go to StroboscopicGroupActivity, flagjump and ishome, both set to 1.
        setOnClickSolveShake(linear_commit_stroboscopic, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               boolean b = showLoginDialog();
               if(b){
                   Bundle bundle = new Bundle();
                   bundle.putInt("flagjump",1);
                   bundle.putInt("ishome",1);//要求从首页跳转到频闪分组
                   startActivity(StroboscopicGroupActivity.class,bundle);
               }
            }
        });
        // The "more" links skip the login check and hand control to the host: this one calls
        // rewardSelect, the famous link calls searchSelect.
        setOnClickSolveShake(tv_reward_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rbSelectListener != null){
                    rbSelectListener.rewardSelect();
                }
            }
        });
        setOnClickSolveShake(tv_famous_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rbSelectListener != null){
                    rbSelectListener.searchSelect();
                }
            }
        });
    }

    /**
     * Inflates item_dialog_approve into a dialog styled with ConfirmDialog. Cancel only dismisses
     * it; approve dismisses it and then opens RankApproveActivity. setCancelable(true) also lets
     * the back key close it.
     */
    private void initApproveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.ConfirmDialog);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_dialog_approve, null);
        TextView tvCancel = (TextView) v.findViewById(R.id.tv_cancel);
        TextView tv_approve = (TextView) v.findViewById(R.id.tv_approve);
        setOnClickSolveShake(tvCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approveDialog.isShowing()) {
                    approveDialog.dismiss();
                }
            }
        });
        setOnClickSolveShake(tv_approve, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (approveDialog.isShowing()) {
                    approveDialog.dismiss();
                }
                startActivity(RankApproveActivity.class);
            }
        });
        builder.setView(v);
        approveDialog = builder.create();
        approveDialog.setCancelable(true);
    }

    /**
     * Sends a friend request for the card's owner. The receiver uid is wrapped in a one-entry map
     * and serialized with Gson, so uid "u1" becomes the body {"receiver":"u1"}. The logged-in base
     * body is appended to the SEND_FRIEND URL.
     */
    private void sendFriend(RecommendBeen.DataBean.CardBean cardBean) {
        boolean b = showLoginDialog();
        if(b){
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("receiver", cardBean.getUid());
            Gson gson = new Gson();
            String s = gson.toJson(hashMap);
            String url = API.Search.SEND_FRIEND + API.getLoginedBaseBody();
            HttpRequest.post(url, null, null, s, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    // On success the only feedback is a short toast, shown only when
                    // theSameDeviece returns false.
                    boolean b = theSameDeviece(response);
                    if(! b) {
                        ToastUtil.showShortToast("发送成功");
                    }
                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    boolean b = theSameDeviece(response);
                    if(! b) {
                        // The error text is parsed into an ErrorMessage. Only code 400 with
                        // message "Repeated" or "PerfectInformation" produces a toast; any other
                        // error passes silently after the theSameDeviece check.
                        ErrorMessage aClass = ErrorMessage.getClass(errorMsg);
                        if (aClass.getCode() == 400) {
                            if (aClass.getMessage().equals("Repeated")) {
                                ToastUtil.showShortToast("重复发送请求");
                            } else if (aClass.getMessage().equals("PerfectInformation")) {
                                ToastUtil.showShortToast("请先完善个人信息");
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_new_home_paper;
    }

    @Override
    public void onResume() {
        super.onResume();
        convenientBanner.startTurning();
        boolean b = showLoginDialog();
        if(b){
            initExplorerAndApk();
        }
    }

    private void initExplorerAndApk() {
        HashMap hashMap = API.newParams();
        // Requests the explorer/APK data with the default parameters from API.newParams and no
        // extra keys.
        HttpRequest.get(API.Mine.explorerAndApk, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if(! b) {
                    Gson gson = new Gson();
                    ExplorerAndApk explorerAndApk = gson.fromJson(result, ExplorerAndApk.class);
                    explorerAndApkData = explorerAndApk.getData();
                    // The VR tile gets its click listener only after a successful response, and
                    // each later resume binds it again. Until then this class sets no click
                    // behaviour on linear_vr.
                    setOnClickSolveShake(linear_vr, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The URL is parsed at click time and opened with ACTION_VIEW, so the
                            // system picks an app that can handle it.
                            Uri uri = Uri.parse(explorerAndApkData.getBuy_url());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // Errors are passed to theSameDeviece and otherwise ignored, so linear_vr keeps
                // whatever listener it already had.
                theSameDeviece(response);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops automatic paging while the fragment is not in the foreground.
        convenientBanner.stopTurning();
    }

    @Override
    protected void loadData() {
        HashMap hashMap = API.newParams();
        hashMap.put("piece","banner");
        HttpRequest.get(API.Paper.POSTER, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if(! b) {
                    Gson gson = new Gson();
                    Banner banner = gson.fromJson(result, Banner.class);
                    List<Banner.DataBean.BannerBean> bannerBeanList = banner.getData().getBanner();
                    // A null or empty banner list returns before setPages, and the banner stays
                    // without pages.
                    if (bannerBeanList == null || bannerBeanList.size() == 0) return;
                    // Each banner page is an item_banner2 view wrapped in NetImageHolderView2. The
                    // pages loop, show two-image dot indicators centred horizontally, and the item
                    // click handler does nothing.
                    convenientBanner.setPages(
                            new CBViewHolderCreator() {
                                @Override
                                public Holder createHolder(View itemView) {
                                    return new NetImageHolderView2(itemView);
                                }

                                @Override
                                public int getLayoutId() {
                                    return R.layout.item_banner2;
                                }
                            }, bannerBeanList)
                            //设置两个点图片作为翻页指示器
                            .setPageIndicator(new int[]{R.mipmap.ic_page_indicator, R.mipmap.ic_page_indicator_focused})
                            //设置指示器的方向
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                            .setPointViewVisible(true)
                            .setCanLoop(true)
                            .setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
                                @Override
                                public void onItemClick(int position) {
                                }
                            });
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
            }
        });
        HashMap cardHashMap = API.newParams();
        cardHashMap.put("piece","card");
        HttpRequest.get(API.Paper.POSTER, cardHashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if(! b) {
                    Gson gson = new Gson();
                    RecommendBeen recommendBeen = gson.fromJson(result, RecommendBeen.class);
                    List<RecommendBeen.DataBean.CardBean> card = recommendBeen.getData().getCard();
                    // Cards are appended rather than replacing the list, and the adapter is
                    // notified so the horizontal list redraws.
                    list.addAll(card);
                    cardBeanCommonAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
            }
        });
        HashMap rewardHashMap = API.newParams();
        rewardHashMap.put("piece","reward");
        HttpRequest.get(API.Paper.POSTER, rewardHashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean b = theSameDeviece(response);
                if(! b) {
                    Gson gson = new Gson();
                    HomerReward homerReward = gson.fromJson(result, HomerReward.class);
                    List<HomerReward.DataBean.RewardBean> rewardBeanList = homerReward.getData().getReward();
                    // Rewards are appended to the adapter's backing list before the refresh, the
                    // same way as the cards.
                    rewardBeans.addAll(rewardBeanList);
                    rewardBeanCommonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                theSameDeviece(response);
            }
        });
    }

    /**
     * Banner page holder. initView looks up the page's ImageView once and sets center-crop
     * scaling; updateUI loads each banner's img into it with prestrain as the resource argument.
     */
    public class NetImageHolderView2 extends Holder<Banner.DataBean.BannerBean> {
        private ImageView mImageView;

        public NetImageHolderView2(View itemView){
            super(itemView);
        }

        @Override
        protected void initView(View itemView) {
            mImageView = (ImageView) itemView.findViewById(R.id.iv_banner2);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        @Override
        public void updateUI(Banner.DataBean.BannerBean data) {
            ImageLoader.loadCircularFragmentImage(data.getImg(),NewHomePaperFragment.this,mImageView,R.mipmap.prestrain,6);
        }
    }
    /**
     * Callbacks the host registers with setRbSelectListener. searchSelect fires from the famous
     * "more" link and rewardSelect from the reward "more" link.
     */
    public interface RbSelectListener{
        public void searchSelect();
        public void rewardSelect();
    }
}
