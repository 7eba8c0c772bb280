/*
 * Manages the user's card-background materials across three ViewPager pages: index 0 lists sport
 * images, index 1 image groups and index 2 normal images. Each page is a RecyclerView filled 10
 * items at a time by its own load method and extended by pull-up load-more. The shared mPosition
 * decides which page the add, edit, bulk-delete and upload-result handlers act on. In edit mode,
 * ticks go into DeleteHash (adapter position to id); getNormalListId flattens them into
 * Deletelist, and the delete methods post that list as JSON and then reload page 1. Adding a
 * picture runs dialog, camera or gallery, onActivityResult, a multipart upload, and then
 * QueryProgress polling every 4 seconds until the server returns a dataId, after which the current
 * page reloads with a success toast.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.adapter.VpAdapter;
import com.talvavik.stroboscopiccard.app.homepager.been.ExplorerAndApk;
import com.talvavik.stroboscopiccard.app.homepager.been.ImageNormal;
import com.talvavik.stroboscopiccard.app.homepager.been.SportImage;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.StroboscopicGroupActivity;
import com.talvavik.stroboscopiccard.app.mine.been.ImageProductionDetail;
import com.talvavik.stroboscopiccard.app.mine.been.ImageProductionList;
import com.talvavik.stroboscopiccard.app.mine.been.QueryBeen;
import com.talvavik.stroboscopiccard.app.mine.been.UpImage;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.global.Constant;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.lib.util.LoLog;
import com.talvavik.stroboscopiccard.lib.util.SharePrefTool;
import com.talvavik.stroboscopiccard.lib.util.ToastUtil;
import com.talvavik.stroboscopiccard.widgets.RecyclerViewSpacesItemDecoration;
import com.talvavik.stroboscopiccard.widgets.dialog.AddDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 卡片背景设置
 */

public class CardBackgroundSettingAcitivity extends BaseActivity {

    private TextView tvAdd;
    private TextView tvEdit;
    /**
     * Tab strip bound to viewPager in initView; its labels come from titles.
     */
    private SlidingTabLayout Stl;
    private TextView tvCancel;
    private TextView tvMoreDelete;
    private ViewPager viewPager;
    /**
     * Page views in the order they are added in initView; that order fixes the indexes 0, 1 and 2
     * that mPosition is compared against.
     */
    private List<View> list = new ArrayList<>();
    /**
     * Tab labels, matched by index to the views in list, so these three entries must stay in the
     * same order as the list.add calls.
     */
    private String[] titles = {"动景图", "动景组", "图片"};
    private View bgImageView;
    private RecyclerView bgImageRecycler;
    private CommonAdapter<ImageNormal.DataBean.RecordsBean> bgImageCommonAdapter;
    /**
     * Backing list of the normal-image adapter. loadNormageData replaces it on a page-1 load and
     * appends to it on load-more; the adapter sees changes only after notifyDataSetChanged.
     */
    private List<ImageNormal.DataBean.RecordsBean> recordsBeanList = new ArrayList<>();
    /**
     * Request code for the gallery pick started in onPickPic; onActivityResult routes its result
     * by mPosition.
     */
    protected static final int CHOOSE_PICTURE = 0;
    /**
     * Request code for the camera capture; its result is read from userImageUri rather than from
     * the returned Intent.
     */
    protected static final int TAKE_PICTURE = 1;
    /**
     * File Uri of the file the camera is asked to write; set in openCamera and read back in
     * onActivityResult for TAKE_PICTURE.
     */
    private Uri userImageUri;
    private String userPhotoPath;
    /**
     * Shared by the CAMERA permission request and the settings dialog shown on denial; onSucceed
     * opens the camera only for this code.
     */
    private final static int REQUEST_CAMERA_PER = 20001;
    /**
     * Recreated by initImageUpDialog on each add click, so its camera option follows the page the
     * click came from.
     */
    private AddDialog imageUpDialog;
    private View bgSportImageVew;
    private RecyclerView bgSpotrtImageRecycler;
    private CommonAdapter<SportImage.DataBean.MaterialBean> bgSportImageCommonAdapter;
    /**
     * Backing list of the sport-image adapter (page 0); an item's isSelect is 1 when unticked and
     * 2 when ticked.
     */
    List<SportImage.DataBean.MaterialBean> materialBeanList = new ArrayList<>();
    private TwinklingRefreshLayout mRefreshLayout;
    private RelativeLayout noDataBgimageview;
    /**
     * Backing list of the group adapter (page 1); its items use isSelectType with the same meaning
     * of 1 and 2.
     */
    List<ImageProductionList.DataBean.PanoramaBean> panoramaBeanList = new ArrayList<>();
    private CommonAdapter<ImageProductionList.DataBean.PanoramaBean> bgSpotrtImageGroupCommonAdapter;
    private View bgSportGroupImageView;
    private RecyclerView bgSpotrtImageGroupRecycler;
    private TwinklingRefreshLayout mbgSportRefreshLayout;
    private RelativeLayout noDataSportImageVew;
    /**
     * Number of the last normal-image page requested. It is 1-based, advanced before a load-more,
     * reset to 1 on a full reload, and stepped back when a load-more fails.
     */
    private int page = 1;
    /**
     * Set only by QueryProgress; cleared when a reload shows the upload toast or when a reload
     * fails.
     */
    private boolean showFlag;
    /**
     * One edit-mode switch per page. Each only decides whether that page's select icons are
     * visible, and all three are cleared together on a page change or cancel.
     */
    private boolean nomalImageEditFlag;
    /**
     * Becomes true only after initExplorerAndApk has parsed its response; every use of
     * explorerAndApkData is guarded by it.
     */
    private boolean isJump = false;
    private ExplorerAndApk.DataBean explorerAndApkData;
    private int sportGroupPage = 1;
    private TwinklingRefreshLayout mbgSportGroupRefreshLayout;
    private RelativeLayout noDataSportGroupImageView;
    /**
     * Server-side name of the most recent upload, sent by QueryProgress on each poll; a later
     * upload overwrites it.
     */
    private String genItemName;
    /**
     * Authorization header value, read once in initView from the "token" preferences, with "" as
     * the default.
     */
    private String token;
    /**
     * Created in initView on the thread that runs it; used to post the delayed QueryProgress
     * retries.
     */
    private Handler handler;
    private int sportPage = 1;
    private boolean sportGroupImageEditFlag;
    private boolean sportImageEditFlag;
    /**
     * Index of the page now shown. It stays 0 until the first onPageSelected, which matches the
     * ViewPager's start page.
     */
    private int mPosition;
    /**
     * 动态权限申请结果
     */
    PermissionListener permissionListener = new PermissionListener() {
        // Reached through onRequestPermissionsResult once CAMERA is granted; only
        // REQUEST_CAMERA_PER opens the camera, using TAKE_PICTURE as the result code.
        @Override
        public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
            if (requestCode == REQUEST_CAMERA_PER) {
                openCamera(TAKE_PICTURE);
            }
        }

        // Launches the system camera to write into a new file under Constant.APP_PATH; the
        // timestamp in the name keeps a capture from reusing an earlier file name.
        private void openCamera(int requestCode) {
            ContentValues contentValues;
            Uri uri;
            userPhotoPath = Constant.APP_PATH + "avatar-" + System.currentTimeMillis() + ".jpg";
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(userPhotoPath);
            // Kept as a file Uri on every SDK level, because onActivityResult takes the upload
            // path from its getPath().
            userImageUri = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
//                利用系统自带的相机应用:拍照交给系统来做吧
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, userImageUri);
                startActivityForResult(openCameraIntent, requestCode);
            } else {

                // Registers a MediaStore image row whose DATA column names the same file, and
                // hands the camera the resulting content Uri.
                contentValues = new ContentValues(1);

                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());

                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(openCameraIntent, requestCode);
            }
        }

        @Override
        public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {

            // Both branches show the same settings dialog with REQUEST_CAMERA_PER as its request
            // code, so every denial leads to the same prompt.
            if (AndPermission.hasAlwaysDeniedPermission(CardBackgroundSettingAcitivity.this, deniedPermissions)) {
                // 第一种：用默认的提示语。
                AndPermission.defaultSettingDialog(CardBackgroundSettingAcitivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            } else {
                AndPermission.defaultSettingDialog(CardBackgroundSettingAcitivity.this, REQUEST_CAMERA_PER)
                        .setMessage(R.string.user_permission)
                        .setPositiveButton("去设置")
                        .setNegativeButton("取消", null)
                        .show();
            }
        }
    };

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_background_setting_acitivity);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Started first, so that explorerAndApkData and isJump can be ready before the user opens
        // the add dialog or the group screen.
        initExplorerAndApk();
        handler = new Handler();
        token = SharePrefTool.getInstance("token").getString("token", "");
        tvAdd = (TextView) findViewById(R.id.tv_add);
        tvEdit = (TextView) findViewById(R.id.tv_edit);
        Stl = (SlidingTabLayout) findViewById(R.id.stl);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvMoreDelete = (TextView) findViewById(R.id.tv_more_delete);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The three page layouts are inflated without a parent. VpAdapter takes them from list,
        // and each init*View method below looks up its widgets inside one of them.
        bgImageView = LayoutInflater.from(this).inflate(R.layout.item_setting_bg_image, null);
        bgSportImageVew = LayoutInflater.from(this).inflate(R.layout.item_setting_bg_sport_image, null);
        bgSportGroupImageView = LayoutInflater.from(this).inflate(R.layout.item_setting_sport_image_grop, null);
        // The order of these adds fixes the page indexes: 0 is sport images, 1 is groups, 2 is
        // normal images, matching titles.
        list.add(bgSportImageVew);
        list.add(bgSportGroupImageView);
        list.add(bgImageView);
        VpAdapter vpAdapter = new VpAdapter(list);
        viewPager.setAdapter(vpAdapter);
        Stl.setViewPager(viewPager, titles);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page switch drops every selection and leaves edit mode on all three pages.
                // DeleteHash is keyed by adapter position and one map serves every page, so a
                // position ticked on one page would otherwise name an item on another.
                mPosition = position;
                Deletelist.clear();
                DeleteHash.clear();
                nomalImageEditFlag = false;
                sportImageEditFlag = false;
                sportGroupImageEditFlag = false;
                // These adapters are created by the init*View calls further down in initView, so
                // they are non-null only after those calls have run.
                bgImageCommonAdapter.notifyDataSetChanged();
                bgSportImageCommonAdapter.notifyDataSetChanged();
                bgSpotrtImageGroupCommonAdapter.notifyDataSetChanged();
                // Greys the bulk-delete button, the same styling getNormalListId applies to an
                // empty selection.
                tvMoreDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.seting_bg_cancel_text));
                tvMoreDelete.setTextColor(getResources().getColor(R.color.color_FFAAAAAA));
                tvMoreDelete.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                //普通图片编辑操作
                if (recordsBeanList != null && recordsBeanList.size() != 0) {
                    for (ImageNormal.DataBean.RecordsBean recordsBean : recordsBeanList) {
                        recordsBean.setIsSelect(1);
                    }
                }
                //动景图编辑操作
                if (materialBeanList != null && materialBeanList.size() != 0) {
                    for (SportImage.DataBean.MaterialBean materialBean : materialBeanList) {
                        materialBean.setIsSelect(1);
                    }
                }

                //图片组编辑操作
                if (panoramaBeanList != null && panoramaBeanList.size() != 0) {
                    for (ImageProductionList.DataBean.PanoramaBean panoramaBean : panoramaBeanList) {
                        panoramaBean.setIsSelectType(1);
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Acts on the current page. Page 2 opens the add dialog with its camera option and page 0
        // opens it without. Page 1 opens StroboscopicGroupActivity with flagjump 1, adding
        // explorerAndApkData only when it has loaded.
        setOnClickSolveShake(tvAdd, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPosition == 2) {//普通图片
                    initImageUpDialog(true);
                    addImage();
                } else if (mPosition == 0) {
                    initImageUpDialog(false);
                    addSportImage();
                } else if (mPosition == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("flagjump", 1);
                    if (isJump) {
                        bundle.putSerializable("explorerAndApkData", explorerAndApkData);
                    }
                    startActivity(StroboscopicGroupActivity.class, bundle);
                }
            }
        });
        // Each call builds one page's list and starts that page's first page-1 load.
        initBgImageView();
        initSportImageView();
        initSportGropView();
        // Leaves edit mode with the same resets as a page change, but stays on the current page.
        setOnClickSolveShake(tvCancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Deletelist.clear();
                DeleteHash.clear();
                nomalImageEditFlag = false;
                sportImageEditFlag = false;
                sportGroupImageEditFlag = false;
                bgImageCommonAdapter.notifyDataSetChanged();
                bgSportImageCommonAdapter.notifyDataSetChanged();
                bgSpotrtImageGroupCommonAdapter.notifyDataSetChanged();
                tvMoreDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.seting_bg_cancel_text));
                tvMoreDelete.setTextColor(getResources().getColor(R.color.color_FFAAAAAA));
                tvMoreDelete.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                if (recordsBeanList != null && recordsBeanList.size() != 0) {
                    for (ImageNormal.DataBean.RecordsBean recordsBean : recordsBeanList) {
                        recordsBean.setIsSelect(1);
                    }
                }
                if (materialBeanList != null && materialBeanList.size() != 0) {
                    for (SportImage.DataBean.MaterialBean materialBean : materialBeanList) {
                        materialBean.setIsSelect(1);
                    }
                }
                if (panoramaBeanList != null && panoramaBeanList.size() != 0) {
                    for (ImageProductionList.DataBean.PanoramaBean panoramaBean : panoramaBeanList) {
                        panoramaBean.setIsSelectType(1);
                    }
                }
            }
        });
        // Turns on edit mode for the current page only and shows the bulk-delete and cancel
        // buttons. Bulk delete starts greyed and turns blue once a tick reaches getNormalListId.
        setOnClickSolveShake(tvEdit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMoreDelete.setVisibility(View.VISIBLE);
                tvCancel.setVisibility(View.VISIBLE);
                tvMoreDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.seting_bg_cancel_text));
                tvMoreDelete.setTextColor(getResources().getColor(R.color.color_FFAAAAAA));
                if (mPosition == 2) {
                    nomalImageEditFlag = true;
                    bgImageCommonAdapter.notifyDataSetChanged();
                } else if (mPosition == 0) {
                    sportImageEditFlag = true;
                    bgSportImageCommonAdapter.notifyDataSetChanged();
                } else if (mPosition == 1) {
                    sportGroupImageEditFlag = true;
                    bgSpotrtImageGroupCommonAdapter.notifyDataSetChanged();

                }


            }
        });

        // Sends Deletelist to the current page's delete method; an empty list only shows a toast.
        // Selections are cleared on every page change, so Deletelist holds ids from the current
        // page only.
        setOnClickSolveShake(tvMoreDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPosition == 2) {
                    if (Deletelist.size() == 0) {
                        ToastUtil.showShortToast("请选择要删除的图片");
                    } else {
                        deleteNormalImage(Deletelist);
                    }
                } else if (mPosition == 0) {
                    if (Deletelist.size() == 0) {
                        ToastUtil.showShortToast("请选择要删除的图片");
                    } else {
                        deleteSportImage(Deletelist);
                    }

                } else if (mPosition == 1) {
                    if (Deletelist.size() == 0) {
                        ToastUtil.showShortToast("请选择要删除的图片");
                    } else {
                        deleteSportGroupImage(Deletelist);
                    }

                }
            }
        });
    }

    /**
     * Posts the ids as a JSON array body, for example ["7","9"], to the group delete URL. The
     * login values are appended to the URL by API.getLoginedBaseBody() rather than sent as a
     * header.
     */
    private void deleteSportGroupImage(List<String> deletelist) {
        Gson gson = new Gson();
        String jsons = gson.toJson(deletelist);
        String baseUrl = API.Paper.BG_Sport_Group_IMAGE_DELETE;
        String url = baseUrl + API.getLoginedBaseBody();
        HttpRequest.post(url, null, null, jsons, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                // A true theSameDeviece result skips the toast and the reload. Otherwise the
                // selection is cleared and page 1 is reloaded, which also resets sportGroupPage to
                // 1.
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    ToastUtil.showShortToast("删除成功");
                    Deletelist.clear();
                    DeleteHash.clear();
                    loadSportGroup(false, 1);
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
            }
        });
    }

    /**
     * Builds page 1 as a two-column grid with load-more only (pull-down refresh off), passes a top
     * spacing of 42 to the item decoration, and starts its first load.
     */
    private void initSportGropView() {
        bgSpotrtImageGroupRecycler = bgSportGroupImageView.findViewById(R.id.recylerview);
        mbgSportGroupRefreshLayout = bgSportGroupImageView.findViewById(R.id.refresh_layout);
        noDataSportGroupImageView = bgSportGroupImageView.findViewById(R.id.no_data);
        mbgSportGroupRefreshLayout.setEnableLoadmore(true);
        mbgSportGroupRefreshLayout.setEnableRefresh(false);
        mbgSportGroupRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // sportGroupPage is advanced before the request so load-more asks for the next
                // page; loadSportGroup's error path steps it back.
                sportGroupPage++;
                loadSportGroup(true, sportGroupPage);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        bgSpotrtImageGroupRecycler.setLayoutManager(gridLayoutManager);
        HashMap<String, Integer> stringIntegerHashMap = new HashMap<>();
        stringIntegerHashMap.put("top_decoration", 42);
        bgSpotrtImageGroupRecycler.addItemDecoration(new RecyclerViewSpacesItemDecoration(stringIntegerHashMap));
        // Binds each group item: select icon, preview click, title, and up to three thumbnails
        // fetched during each bind.
        bgSpotrtImageGroupCommonAdapter = new CommonAdapter<ImageProductionList.DataBean.PanoramaBean>(this, R.layout.item_free_template, panoramaBeanList) {
            @Override
            protected void convert(ViewHolder holder, ImageProductionList.DataBean.PanoramaBean panoramaBean, int position) {
                TextView tvName = holder.getView(R.id.tv_name);
                ImageView ivCardOne = holder.getView(R.id.iv_card_one);
                ImageView ivCardTwo = holder.getView(R.id.iv_card_two);
                ImageView iv_select = holder.getView(R.id.iv_select);
                // The icon is reset on every bind because ViewHolders are reused; the state then
                // comes from isSelectType, where 2 means ticked and any other value unticked.
                iv_select.setImageResource(R.mipmap.select_white_deful);
                if (panoramaBean.getIsSelectType() == 2) {
                    iv_select.setImageResource(R.mipmap.select_blue);
                } else {
                    iv_select.setImageResource(R.mipmap.select_white_deful);
                }
                if (sportGroupImageEditFlag) {
                    iv_select.setVisibility(View.VISIBLE);
                } else {
                    iv_select.setVisibility(View.GONE);
                }

                // Toggles the tick. Ticking stores the id under this adapter position in
                // DeleteHash and unticking stores "" there; getNormalListId then rebuilds
                // Deletelist and the button style. A group whose id equals the user's model_id
                // cannot be ticked.
                setOnClickSolveShake(iv_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String model_id = User.getInstance().getModel_id();
                        if (panoramaBean.getIsSelectType() == 1) {
                            if (!panoramaBean.getId().equals(model_id)) {
                                panoramaBean.setIsSelectType(2);
                                DeleteHash.put(position, panoramaBean.getId());
                                iv_select.setImageResource(R.mipmap.select_blue);
                            } else {
                                ToastUtil.showShortToast("您当前使用的模板不能删除");
                            }
                        } else {
                            panoramaBean.setIsSelectType(1);
                            DeleteHash.put(position, "");
                            iv_select.setImageResource(R.mipmap.select_white_deful);
                        }
                        getNormalListId();
                    }
                });
                ImageView ivCardThree = holder.getView(R.id.iv_card_three);
                RelativeLayout relative = holder.getView(R.id.relative);
                setOnClickSolveShake(relative, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String card_show_url = User.getInstance().getCard_show_url();
                        // The preview URL is the user's card_show_url with model_id and model_type
                        // appended. Type 3 is used for groups here, 2 for sport images and 1 for
                        // normal images.
                        String url = card_show_url + "&model_id=" + panoramaBean.getId() + "&model_type=3";
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("model_id", panoramaBean.getId());
                        bundle.putString("model_type", "3");
                        startActivity(CardPreviewActivity.class, bundle);
                    }
                });
                tvName.setText(panoramaBean.getTitle());
                // Each bind issues its own detail request for this group's materials, and the
                // response fills the card images in material order.
                HashMap hashMap = API.newParams();
                hashMap.put("id", panoramaBean.getId());
                String baserUrl = API.Mine.IMAGE_production_DETAIL;
                HttpRequest.get(baserUrl, hashMap, null, new HttpStringCallback() {
                    @Override
                    public void onSuccess(String result, Response response) {
                        Gson gson = new Gson();
                        ImageProductionDetail imageProductionDetail = gson.fromJson(result, ImageProductionDetail.class);
                        ImageProductionDetail.DataBean data = imageProductionDetail.getData();
                        if (data != null) {
                            // Local list from the detail response; it shadows the activity's
                            // materialBeanList field and leaves page 0 untouched.
                            List<ImageProductionDetail.DataBean.MaterialBean> materialBeanList = data.getMaterial();
                            if (materialBeanList == null || materialBeanList.size() == 0) {
                                return;
                            } else {

                                // Only indexes 0 to 2 are drawn. A group with one material fills
                                // ivCardOne and leaves the other two images as they were.
                                for (int i = 0; i < materialBeanList.size(); i++) {
                                    if (i == 0) {
                                        ImageLoader.loadImage(materialBeanList.get(i).getThumb(), CardBackgroundSettingAcitivity.this, ivCardOne, R.mipmap.prestrain);
                                    } else if (i == 1) {
                                        ImageLoader.loadImage(materialBeanList.get(i).getThumb(), CardBackgroundSettingAcitivity.this, ivCardTwo, R.mipmap.prestrain);
                                    } else if (i == 2) {
                                        ImageLoader.loadImage(materialBeanList.get(i).getThumb(), CardBackgroundSettingAcitivity.this, ivCardThree, R.mipmap.prestrain);
                                    }
                                }


                            }


                        }


                    }

                    @Override
                    public void onError(Exception e, String errorMsg, Response response) {

                    }
                });

            }
        };
        bgSpotrtImageGroupRecycler.setAdapter(bgSpotrtImageGroupCommonAdapter);
        // Fills the grid with page 1 as soon as the adapter is attached.
        loadSportGroup(false, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPosition == 1) {
            loadSportImage(false, 1);
            loadSportGroup(false, 1);
        }
    }


    /**
     * Fetches one page of 10 groups. With isLoadMore true the result is appended and the footer
     * closed; with false the list is replaced and the empty-state view toggled. Nothing runs
     * unless showLoginDialog returns true.
     */
    private void loadSportGroup(boolean isLoadMore, int current) {
        boolean b = showLoginDialog();
        if (b) {
            showProgress(true, "正在加載");
            HashMap hashMap = API.newParams();
            hashMap.put("size", 10);
            hashMap.put("current", current);
            String image_production_list = API.Mine.IMAGE_production_LIST;
            HttpRequest.get(image_production_list, hashMap, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    hideProgress();
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        Gson gson = new Gson();
                        ImageProductionList imageProductionList = gson.fromJson(result, ImageProductionList.class);
                        List<ImageProductionList.DataBean.PanoramaBean> panoramaBeans = imageProductionList.getData().getPanorama();
                        // On load-more, a null or empty page means there is nothing further; the
                        // footer is closed in both branches.
                        if (isLoadMore) {
                            if (panoramaBeans == null || panoramaBeans.size() == 0) {
                                showShortToast("没有更多素材");
                                mbgSportGroupRefreshLayout.finishLoadmore();
                            } else {
                                panoramaBeanList.addAll(panoramaBeans);
                                bgSpotrtImageGroupCommonAdapter.notifyDataSetChanged();
                                mbgSportGroupRefreshLayout.finishLoadmore();

                            }
                        } else {
                            // A full reload restarts paging. Example: with three pages loaded
                            // (sportGroupPage 3), a delete reloads page 1 here and sets
                            // sportGroupPage to 1, so the next pull asks for page 2.
                            sportGroupPage = 1;
                            panoramaBeanList.clear();
                            panoramaBeanList.addAll(panoramaBeans);
                            // The reloaded items are unticked, so the selection goes too.
                            DeleteHash.clear();
                            getNormalListId();
                            bgSpotrtImageGroupCommonAdapter.notifyDataSetChanged();
                            if (panoramaBeans.size() == 0) {
                                noDataSportGroupImageView.setVisibility(View.VISIBLE);
                            } else {
                                noDataSportGroupImageView.setVisibility(View.GONE);
                            }
                        }


                    }

                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    hideProgress();
                    boolean theSameDeviece = theSameDeviece(response);
                    // A failed load-more ends its footer, and the next one asks for the same page.
                    mbgSportGroupRefreshLayout.finishLoadmore();
                    if (isLoadMore) sportGroupPage--;
                }
            });


        }

    }


    /**
     * 添加动景图弹出选择dialog
     */
    private void addSportImage() {
        // initImageUpDialog runs just before this on every add click, so the dialog is non-null
        // here; the isShowing check prevents a second show.
        if (imageUpDialog != null && !imageUpDialog.isShowing()) {
            imageUpDialog.show();
        }
    }


    /**
     * Ids for a bulk delete, rebuilt from DeleteHash by getNormalListId after every tick change.
     */
    private List<String> Deletelist = new ArrayList<>();
    /**
     * Maps adapter position to item id for the current page; a deselected position keeps a ""
     * entry instead of being removed. Example: ticking rows 0 and 3 gives {0:a, 3:d}; unticking
     * row 0 gives {0:"", 3:d}, so Deletelist becomes [d].
     */
    private HashMap<Integer, String> DeleteHash = new HashMap<>();

    /**
     * Builds page 0 as a vertical list that shares the item_image_noraml row layout with page 2,
     * with load-more only, and loads page 1.
     */
    private void initSportImageView() {
        bgSpotrtImageRecycler = bgSportImageVew.findViewById(R.id.recylerview);
        mbgSportRefreshLayout = bgSportImageVew.findViewById(R.id.refresh_layout);
        noDataSportImageVew = bgSportImageVew.findViewById(R.id.no_data);
        mbgSportRefreshLayout.setEnableLoadmore(true);
        mbgSportRefreshLayout.setEnableRefresh(false);
        mbgSportRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // sportPage is advanced before the request; loadSportImage's error path steps it
                // back on failure.
                sportPage++;
                loadSportImage(true, sportPage);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bgSpotrtImageRecycler.setLayoutManager(linearLayoutManager);
        bgSportImageCommonAdapter = new CommonAdapter<SportImage.DataBean.MaterialBean>(this, R.layout.item_image_noraml, materialBeanList) {
            @Override
            protected void convert(ViewHolder holder, SportImage.DataBean.MaterialBean materialBean, int position) {
                ImageView ivModel = holder.getView(R.id.iv_model);
                // Sport rows show getSceneCoverPath, with R.mipmap.prestrain as the placeholder.
                ImageLoader.loadImage(materialBean.getSceneCoverPath(), CardBackgroundSettingAcitivity.this, ivModel, R.mipmap.prestrain);
                TextView tvDelete = holder.getView(R.id.tv_delete);
                RelativeLayout relatvieItem = holder.getView(R.id.relative_item);
                ImageView iv_select = holder.getView(R.id.iv_select);
                iv_select.setImageResource(R.mipmap.select_white_deful);
                if (materialBean.getIsSelect() == 2) {
                    iv_select.setImageResource(R.mipmap.select_blue);
                } else {
                    iv_select.setImageResource(R.mipmap.select_white_deful);
                }
                if (sportImageEditFlag) {
                    iv_select.setVisibility(View.VISIBLE);
                } else {
                    iv_select.setVisibility(View.GONE);
                }
                // Same tick rule as the group page, using isSelect values 1 and 2 and the shared
                // DeleteHash.
                setOnClickSolveShake(iv_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (materialBean.getIsSelect() == 1) {
                            String model_id = User.getInstance().getModel_id();
                            if (!materialBean.getId().equals(model_id)) {
                                materialBean.setIsSelect(2);
                                DeleteHash.put(position, materialBean.getId());
                                iv_select.setImageResource(R.mipmap.select_blue);
                            } else {
                                ToastUtil.showShortToast("您当前使用的模板不能删除");
                            }
                        } else {
                            materialBean.setIsSelect(1);
                            DeleteHash.put(position, "");
                            iv_select.setImageResource(R.mipmap.select_white_deful);
                        }
                        getNormalListId();

                    }
                });


                setOnClickSolveShake(relatvieItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String card_show_url = User.getInstance().getCard_show_url();
                        String url = card_show_url + "&model_id=" + materialBean.getId() + "&model_type=2";
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("model_id", materialBean.getId());
                        bundle.putString("model_type", "2");
                        startActivity(CardPreviewActivity.class, bundle);
                    }
                });

                // Single-item delete works outside edit mode and sends a one-id list. Deletelist
                // and DeleteHash stay as they are until the successful delete clears them.
                setOnClickSolveShake(tvDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String model_id = User.getInstance().getModel_id();
                        if (!materialBean.getId().equals(model_id)) {
                            List<String> stringList = new ArrayList<>();
                            stringList.clear();
                            stringList.add(materialBean.getId());
                            deleteSportImage(stringList);
                        } else {
                            ToastUtil.showShortToast("您当前使用的模板不能删除");
                        }


                    }
                });
            }
        };
        bgSpotrtImageRecycler.setAdapter(bgSportImageCommonAdapter);
        loadSportImage(false, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CHOOSE_PICTURE:
                    if (data != null) {
                        if (mPosition == 2) {
                            String path = getPickPhotoPath(this, data);
                            UpStartImage(path);
                        } else if (mPosition == 0) {
                            String path = getPickPhotoPath(this, data);
                            upStartSportImage(path);
                        }


                    }

                    break;

                case TAKE_PICTURE:
                    if (userImageUri != null) {
                        // getPath() of a file Uri gives plain text, which UpStartImage still
                        // passes through URLDecoder.
                        String path = userImageUri.getPath();
                        UpStartImage(path);
                    }

                    break;


            }
        }

    }

    /**
     * Uploads one picked file to the sport-image endpoint as the multipart field "files", then
     * polls its processing. The path arrives Uri-encoded, so it is URL-decoded first. A file name
     * with any character in isContainChinese's range is rejected with a toast before any request
     * is sent.
     */
    private void upStartSportImage(String mPath) {
        String path = null;
        try {
            path = URLDecoder.decode(mPath, "UTF-8");
            File file = new File(path);
            String name = file.getName();
            boolean containChinese = isContainChinese(name);
            if (containChinese) {
                ToastUtil.showShortToast("图片命名含有中文,请修改文件名");
                hideProgress();
            } else {
                // The progress dialog stays up through the upload and the polling. It is closed by
                // the reload after a finished poll, by an error, or by the early exits below.
                PostRequest postRequest = OkGo.post(API.Mine.up_IMAGE);
                showProgress(false, "上传中..请等待");
                // tag(this) labels the request with this activity, so OkGo can cancel it by that
                // tag.
                postRequest.isMultipart(true).headers("Authorization", token).tag(this).params("files", file).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LoLog.e("上传文件返回值:" + s);
                        Gson gson = new Gson();
                        UpImage upImage = gson.fromJson(s, UpImage.class);
                        List<UpImage.DataBean> data = upImage.getData();
                        // Only the first returned entry is used; a null genItemName is reported as
                        // a bad image format.
                        if (data == null || data.size() == 0) {
                            hideProgress();
                            return;
                        }
                        UpImage.DataBean dataBean = data.get(0);
                        if (dataBean.getGenItemName() != null) {
                            genItemName = dataBean.getGenItemName();
                            QueryProgress();
                        } else {
                            hideProgress();
                            ToastUtil.showShortToast("图片格式错误");
                        }

                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        LoLog.e("上传文件进度:" + progress);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        hideProgress();
                    }
                });

            }

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this catch is not reached in
            // practice.
            e.printStackTrace();
        }


    }

    /**
     * Same flow as upStartSportImage, sent to the normal-image upload endpoint; the finished poll
     * reloads whichever page is current.
     */
    private void UpStartImage(String path) {
        String mPath = null;
        try {
            mPath = URLDecoder.decode(path, "UTF-8");
            File file = new File(mPath);
            String name = file.getName();
            boolean containChinese = isContainChinese(name);
            if (containChinese) {
                ToastUtil.showShortToast("图片命名含有中文,请修改文件名");
                hideProgress();
            } else {
                PostRequest postRequest = OkGo.post(API.Mine.IMAGE_normal_up);
                showProgress(false, "上传中..请等待");
                postRequest.isMultipart(true).headers("Authorization", token).tag(this).params("files", file).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LoLog.e("上传文件返回值:" + s);
                        Gson gson = new Gson();
                        UpImage upImage = gson.fromJson(s, UpImage.class);
                        List<UpImage.DataBean> data = upImage.getData();
                        if (data == null || data.size() == 0) {
                            hideProgress();
                            return;
                        }
                        UpImage.DataBean dataBean = data.get(0);
                        if (dataBean.getGenItemName() != null) {
                            genItemName = dataBean.getGenItemName();
                            QueryProgress();
                        } else {
                            hideProgress();
                            ToastUtil.showShortToast("图片格式错误");
                        }

                    }

                    @Override
                    public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
                        LoLog.e("上传文件进度:" + progress);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        hideProgress();
                    }
                });

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    /**
     * Asks the server whether the upload named genItemName has been processed. A non-empty dataId
     * ends polling and reloads page 2 or page 0, chosen by mPosition at that moment. An empty one
     * schedules another call 4000 ms later on handler, with no retry limit. An error ends polling
     * and hides the progress dialog.
     */
    private void QueryProgress() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("genItemName", genItemName);
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", token);
        HttpRequest.get(API.Mine.QUERY_PROGRESS, hashMap, header, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                Gson gson = new Gson();
                QueryBeen queryBeen = gson.fromJson(result, QueryBeen.class);
                String dataId = queryBeen.getData().getDataId();
                if (!TextUtils.isEmpty(dataId)) {
                    // showFlag marks "an upload just finished". The reload then shows the success
                    // toast and resets the flag. loadNormageData also skips its own progress
                    // dialog, because the upload one is still up.
                    showFlag = true;
                    if (mPosition == 2) {
                        loadNormageData(false, 1);

                    } else if (mPosition == 0) {
                        loadSportImage(false, 1);

                    }

                } else {
                    // 尚未处理完成，稍后再次查询
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QueryProgress();
                        }
                    }, 4000);

                }

            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
            }
        });
        }

    @Override
    protected void loadData() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Hands the platform callback to AndPermission, which reports to permissionListener's
        // onSucceed or onFailed.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, permissionListener);
    }

    public static String getPickPhotoPath(Activity activity, Intent data) {
        String path = "";
        @SuppressWarnings("deprecation") Uri imageuri = data.getData();
        if (imageuri != null && imageuri.getScheme().compareTo("file") == 0) {
            path = imageuri.toString().replace("file://", "");
        } else if (imageuri != null) {
            @SuppressWarnings("deprecation") String[] proj = {MediaStore.Images.Media.DATA};
            // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
            @SuppressWarnings("deprecation") Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);
            int column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The uploads decode the path as a file Uri's text (the branch above), so the column's
            // plain path is encoded the same way. A row without a path leaves "".
            if (column_index != -1 && cursor.moveToFirst() && !cursor.isNull(column_index)) {
                // Example: a DATA value of /sdcard/My Pic.jpg becomes /sdcard/My%20Pic.jpg, with
                // slashes kept; the upload's URLDecoder turns it back into the original path.
                path = Uri.encode(cursor.getString(column_index), "/");
            }
        }
        return path;
    }

    /**
     * Replaces imageUpDialog with a new AddDialog and passes isHaveCarmera to it; the listener
     * maps each dialog action to a request or to another screen.
     */
    private void initImageUpDialog(boolean isHaveCarmera) {
        imageUpDialog = new AddDialog(CardBackgroundSettingAcitivity.this, R.style.MyDialog, isHaveCarmera);
        imageUpDialog.setOnPictureListener(new AddDialog.OnPictureListener() {
            @Override
            public void onTakePhoto() {
                // Only asks for CAMERA. The camera itself opens from permissionListener.onSucceed
                // once the grant arrives through onRequestPermissionsResult.
                AndPermission.with(CardBackgroundSettingAcitivity.this).requestCode(REQUEST_CAMERA_PER).permission(Manifest.permission.CAMERA).send();
            }

            @Override
            public void onPickPic() {
                Intent albumIntent = new Intent();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                } else {
                    albumIntent.setAction(Intent.ACTION_PICK);
                }
                albumIntent.setType("image/*");
                startActivityForResult(albumIntent, CHOOSE_PICTURE);
            }

            @Override
            public void onSelf() {
                // Does nothing until explorerAndApkData has loaded.
                if (isJump) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("explorerAndApkData", explorerAndApkData);
                    startActivity(DownloadApkActivity.class, bundle);
                }
            }

            @Override
            public void search() {
                Bundle bundle = new Bundle();
                bundle.putInt("jumpflag", 2);
                // Opens CustomizeActivity with jumpflag 2; unlike the neighbouring actions this
                // needs no loaded data.
                startActivity(CustomizeActivity.class, bundle);
            }

            @Override
            public void shop() {
                if (isJump) {
                    // Opens the buy URL from the loaded data in whatever app handles ACTION_VIEW
                    // for it.
                    Uri uri = Uri.parse(explorerAndApkData.getBuy_url());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Loads explorerAndApkData once per activity creation and sets isJump. If the request fails
     * isJump stays false, so the shop, self and group-jump paths skip the data.
     */
    private void initExplorerAndApk() {
        HashMap hashMap = API.newParams();
        HttpRequest.get(API.Mine.explorerAndApk, hashMap, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
                if (!theSameDeviece) {
                    Gson gson = new Gson();
                    ExplorerAndApk explorerAndApk = gson.fromJson(result, ExplorerAndApk.class);
                    explorerAndApkData = explorerAndApk.getData();
                    isJump = true;
                }
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                boolean theSameDeviece = theSameDeviece(response);
            }
        });
    }

    private void addImage() {
        if (imageUpDialog != null && !imageUpDialog.isShowing()) {
            imageUpDialog.show();
        }
    }

    /**
     * 普通图片
     */
    private void initBgImageView() {
        // Page 2 is built the same way as page 0: vertical list, load-more only, first loaded at
        // page 1.
        bgImageRecycler = bgImageView.findViewById(R.id.recylerview);
        mRefreshLayout = bgImageView.findViewById(R.id.refresh_layout);
        noDataBgimageview = bgImageView.findViewById(R.id.no_data);
        //开启上拉加载功能
        mRefreshLayout.setEnableLoadmore(true);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // page is advanced before the request; loadNormageData's error path steps it back.
                page++;
                loadNormageData(true, page);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bgImageRecycler.setLayoutManager(linearLayoutManager);
        bgImageCommonAdapter = new CommonAdapter<ImageNormal.DataBean.RecordsBean>(this, R.layout.item_image_noraml, recordsBeanList) {
            @Override
            protected void convert(ViewHolder holder, ImageNormal.DataBean.RecordsBean recordsBean, int position) {
                ImageView ivModel = holder.getView(R.id.iv_model);
                // Normal rows show getPath, with the prestrain placeholder.
                ImageLoader.loadImage(recordsBean.getPath(), CardBackgroundSettingAcitivity.this, ivModel, R.mipmap.prestrain);
                TextView tvDelete = holder.getView(R.id.tv_delete);
                ImageView iv_select = holder.getView(R.id.iv_select);
                iv_select.setImageResource(R.mipmap.select_white_deful);
                if (recordsBean.getIsSelect() == 2) {
                    iv_select.setImageResource(R.mipmap.select_blue);
                } else {
                    iv_select.setImageResource(R.mipmap.select_white_deful);
                }
                if (nomalImageEditFlag) {
                    iv_select.setVisibility(View.VISIBLE);
                } else {
                    iv_select.setVisibility(View.GONE);
                }
                // Same tick rule as the other pages: isSelect 1 to 2 stores the id at this
                // position, 2 to 1 stores "", and the item in use as model_id cannot be ticked.
                setOnClickSolveShake(iv_select, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (recordsBean.getIsSelect() == 1) {
                            String model_id = User.getInstance().getModel_id();
                            if (!recordsBean.getId().equals(model_id)) {
                                recordsBean.setIsSelect(2);
                                DeleteHash.put(position, recordsBean.getId());
                                iv_select.setImageResource(R.mipmap.select_blue);
                            } else {
                                ToastUtil.showShortToast("您当前使用的模板不能删除");
                            }
                        } else {
                            recordsBean.setIsSelect(1);
                            DeleteHash.put(position, "");
                            iv_select.setImageResource(R.mipmap.select_white_deful);
                        }
                        getNormalListId();

                    }
                });


                RelativeLayout relatvieItem = holder.getView(R.id.relative_item);
                setOnClickSolveShake(relatvieItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String card_show_url = User.getInstance().getCard_show_url();
                        String url = card_show_url + "&model_id=" + recordsBean.getId() + "&model_type=1";
                        Bundle bundle = new Bundle();
                        bundle.putString("url", url);
                        bundle.putString("model_id", recordsBean.getId());
                        bundle.putString("model_type", "1");
                        startActivity(CardPreviewActivity.class, bundle);
                    }
                });
                // One-id delete outside edit mode, guarded against deleting the item in use as
                // model_id.
                setOnClickSolveShake(tvDelete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String model_id = User.getInstance().getModel_id();
                        if (!recordsBean.getId().equals(model_id)) {
                            List<String> stringList = new ArrayList<>();
                            stringList.clear();
                            stringList.add(recordsBean.getId());
                            deleteNormalImage(stringList);
                        } else {
                            ToastUtil.showShortToast("您当前使用的模板不能删除");
                        }

                    }
                });

            }


        };
        bgImageRecycler.setAdapter(bgImageCommonAdapter);
        loadNormageData(false, 1);

    }


    /**
     * Rebuilds Deletelist from DeleteHash and restyles the bulk-delete button. Entries holding ""
     * are deselected items and are skipped. An empty result greys the button again.
     */
    private void getNormalListId() {
        Deletelist.clear();
        Set<Integer> integers = DeleteHash.keySet();
        // Deletelist follows the HashMap's key iteration order, not the order in which items were
        // ticked.
        for (int key : integers) {
            String s = DeleteHash.get(key);
            if (!TextUtils.isEmpty(s)) {
                Deletelist.add(s);
            }

        }
        if (Deletelist.size() == 0) {
            tvMoreDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.seting_bg_cancel_text));
            tvMoreDelete.setTextColor(getResources().getColor(R.color.color_FFAAAAAA));
        } else {
            tvMoreDelete.setBackgroundDrawable(getResources().getDrawable(R.drawable.seting_bg_text));
            tvMoreDelete.setTextColor(getResources().getColor(R.color.activity_blue));
        }


    }

    /**
     * Posts the ids as a JSON array body with the Authorization header, after a login check and a
     * progress dialog. On success the selection is cleared and page 1 is reloaded;
     * loadSportImage's reply closes the dialog.
     */
    private void deleteSportImage(List<String> stringList) {
        boolean b = showLoginDialog();
        if (b) {
            showProgress(false, "正在删除");
            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", token);
            Gson gson = new Gson();
            String s = gson.toJson(stringList);
            HttpRequest.post(API.Paper.BG_Sport_IMAGE_DELETE, header, null, s, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        ToastUtil.showShortToast("删除成功");
                        Deletelist.clear();
                        DeleteHash.clear();
                        loadSportImage(false, 1);
                    }
                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    hideProgress();
                }
            });
        }


    }

    private void deleteNormalImage(List<String> stringList) {
        boolean b = showLoginDialog();
        if (b) {
            showProgress(false, "正在删除");
            HashMap<String, String> header = new HashMap<>();
            header.put("Authorization", token);
            Gson gson = new Gson();
            String s = gson.toJson(stringList);
            // Normal-image delete endpoint; the body and header have the same shape as in
            // deleteSportImage.
            HttpRequest.post(API.Paper.BG_IMAGE_DELETE, header, null, s, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    // The selection is cleared before the theSameDeviece check, so it is gone
                    // whichever way the check goes.
                    Deletelist.clear();
                    DeleteHash.clear();
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        ToastUtil.showShortToast("删除成功");
                        Deletelist.clear();
                        DeleteHash.clear();
                        loadNormageData(false, 1);
                    }


                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {

                    hideProgress();
                }
            });
        }


    }

    /**
     * Same paging scheme as loadSportGroup, applied to page 0, with size sent as the string "10".
     * It opens no progress dialog of its own, but its hideProgress closes one left by an upload or
     * a delete.
     */
    private void loadSportImage(boolean isLoadMore, int current) {
        boolean b = showLoginDialog();
        if (b) {
            HashMap hashMap = API.newParams();
            hashMap.put("current", current);
            hashMap.put("size", "10");
            HttpRequest.get(API.Paper.BG_Sport_image, hashMap, null, new HttpStringCallback() {
                @Override
                public void onSuccess(String result, Response response) {
                    hideProgress();
                    boolean theSameDeviece = theSameDeviece(response);
                    if (!theSameDeviece) {
                        // Takes the flag set by QueryProgress, giving one success toast per
                        // finished upload.
                        if (showFlag) {
                            ToastUtil.showShortToast("上传成功");
                            showFlag = false;
                        }
                        Gson gson = new Gson();
                        SportImage sportImage = gson.fromJson(result, SportImage.class);
                        List<SportImage.DataBean.MaterialBean> material = sportImage.getData().getMaterial();
                        if (isLoadMore) {
                            if (material == null || material.size() == 0) {
                                showShortToast("没有更多素材");
                                mbgSportRefreshLayout.finishLoadmore();
                            } else {
                                materialBeanList.addAll(material);
                                bgSportImageCommonAdapter.notifyDataSetChanged();
                                mbgSportRefreshLayout.finishLoadmore();
                            }
                        } else {
                            // A full reload restarts paging at 1 and replaces the list, so ticks
                            // made before the reload are dropped along with DeleteHash.
                            sportPage = 1;
                            materialBeanList.clear();
                            materialBeanList.addAll(material);
                            DeleteHash.clear();
                            getNormalListId();
                            bgSportImageCommonAdapter.notifyDataSetChanged();
                            if (material.size() == 0) {
                                noDataSportImageVew.setVisibility(View.VISIBLE);
                            } else {
                                noDataSportImageVew.setVisibility(View.GONE);
                            }
                        }

                    }

                }

                @Override
                public void onError(Exception e, String errorMsg, Response response) {
                    hideProgress();
                    boolean theSameDeviece = theSameDeviece(response);
                    // A failed reload also drops the upload flag, so a later reload shows no
                    // leftover success toast.
                    showFlag = false;
                    mbgSportRefreshLayout.finishLoadmore();
                    if (isLoadMore) sportPage--;
                }
            });
        }

    }

    /**
     * 普通素材
     *
     * @param isLoadMore
     * @param current
     */
    private void loadNormageData(boolean isLoadMore, int current) {
        // Without a login nothing loads and no dialog opens.
        if (!showLoginDialog()) {
            return;
        }
        if (!showFlag) {
            showProgress(true, "正在加載");
        }
        // The token goes in the Authorization header, and the paging values are sent as strings.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Authorization", token);
        HashMap<String, String> params = new HashMap<>();
        params.put("current", current + "");
        params.put("size", "10");
        HttpRequest.get(API.Paper.BG_IMAGE_matter, params, hashMap, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                if (showFlag) {
                    ToastUtil.showShortToast("上传成功");
                    showFlag = false;
                }
                Gson gson = new Gson();
                ImageNormal imageNormal = gson.fromJson(result, ImageNormal.class);
                List<ImageNormal.DataBean.RecordsBean> records = imageNormal.getData().getRecords();
                // On load-more, a null or empty page ends with a toast; either way the footer is
                // closed.
                if (isLoadMore) {
                    if (records == null || records.size() == 0) {
                        showShortToast("没有更多素材");
                        mRefreshLayout.finishLoadmore();
                    } else {
                        recordsBeanList.addAll(records);
                        bgImageCommonAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishLoadmore();
                    }
                } else {
                    // Example: after pages 1 to 3 are loaded (page 3), an upload or delete reload
                    // sets page back to 1 and the list to at most the 10 items of page 1.
                    page = 1;
                    recordsBeanList.clear();
                    recordsBeanList.addAll(records);
                    DeleteHash.clear();
                    getNormalListId();
                    bgImageCommonAdapter.notifyDataSetChanged();
                    if (records.size() == 0) {
                        noDataBgimageview.setVisibility(View.VISIBLE);
                    } else {
                        noDataBgimageview.setVisibility(View.GONE);
                    }

                }
                // Closes the dialog only after the list is updated; after an upload, this is the
                // dialog opened in UpStartImage.
                hideProgress();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                hideProgress();
                mRefreshLayout.finishLoadmore();
                showFlag = false;
                // Steps back the page advanced in onLoadMore, so the next pull asks for the same
                // page again.
                if (isLoadMore) page--;
            }
        });

    }


    /**
     * 判断是否含有中文
     *
     * @param str
     * @return
     */
    public static boolean isContainChinese(String str) {
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        Matcher m = p.matcher(str);
        return m.find();
    }
}
