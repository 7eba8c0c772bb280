/*
 * Lists the materials from the BG_Sport_image endpoint and returns the one the user taps to the
 * calling screen. The chosen bean goes back under "material" through setResult(RESULT_OK), and the
 * screen then finishes. A material whose id appears in the "allMaterialBeanList" or "listgroup"
 * extras is refused with a toast instead. initView reads those extras and sets up the RecyclerView
 * over materialBeanList; loadData fills that list once the login check passes.
 */
package com.talvavik.stroboscopiccard.app.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.SportImage;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.app.mine.been.Group;
import com.talvavik.stroboscopiccard.app.mine.been.ImageProductionDetail;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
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

public class MaterialActivity extends BaseActivity {

    private RecyclerView bgImageRecycler;

    private CommonAdapter<SportImage.DataBean.MaterialBean> bgImageCommonAdapter;

    /**
     * The adapter holds this same list instance, so loadData must change it in place with clear
     * and addAll rather than reassign it, or the adapter keeps showing the old list.
     */
    private List<SportImage.DataBean.MaterialBean> materialBeanList = new ArrayList<>();

    /**
     * Material ids the caller already uses. The field is null when the extras are missing, and
     * that check is then skipped.
     */
    private List<ImageProductionDetail.DataBean.MaterialBean> allMaterialBeanList;
    private String token;
    private int flagjump;
    private RelativeLayout no_data;
    /**
     * Groups whose ids are also compared against a tapped material's id; this extra is optional as
     * well.
     */
    private List<Group> list;

    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_material);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Unchecked casts: the caller must put Lists of these bean types under these keys, or
            // a ClassCastException follows when elements are read.
            allMaterialBeanList = (List<ImageProductionDetail.DataBean.MaterialBean>) bundle.getSerializable("allMaterialBeanList");
            flagjump = bundle.getInt("flagjump");
            list = (List<Group>) bundle.getSerializable("listgroup");
        }

        token = User.getInstance().getToken();
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bgImageRecycler = (RecyclerView) findViewById(R.id.recyclerview);
        no_data = (RelativeLayout) findViewById(R.id.no_data);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        bgImageRecycler.setLayoutManager(linearLayoutManager);


        bgImageCommonAdapter = new CommonAdapter<SportImage.DataBean.MaterialBean>(this, R.layout.item_image_materiall, materialBeanList) {
            @Override
            protected void convert(ViewHolder holder, final SportImage.DataBean.MaterialBean materialBean, int position) {
                ImageView ivModel = holder.getView(R.id.iv_model);
                RelativeLayout relatviewItem = holder.getView(R.id.relative_item);

                ImageLoader.loadImage(materialBean.getSceneCoverPath(), MaterialActivity.this, ivModel, R.mipmap.prestrain);
                setOnClickSolveShake(relatviewItem, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A matching id in either list sets canChoose to true on the tapped bean
                        // itself. The flag is never reset here, so once refused, that bean stays
                        // refused for the life of this list. A bean whose canChoose is already
                        // true is refused even when neither list matches.
                        if (allMaterialBeanList != null && allMaterialBeanList.size() != 0) {
                            for (int i = 0; i < allMaterialBeanList.size(); i++) {
                                ImageProductionDetail.DataBean.MaterialBean materialBean1 = allMaterialBeanList.get(i);
                                if (materialBean.getId().equals(materialBean1.getId())) {
                                    materialBean.setCanChoose(true);
                                    break;
                                }
                            }
                        }
                        if (list != null&&list.size()!=0) {
                            for (int i = 0; i < list.size(); i++) {
                                Group group = list.get(i);
                                if (materialBean.getId().equals(group.getId())) {
                                    materialBean.setCanChoose(true);
                                    break;
                                }
                            }
                        }

                        // canChoose being true means the combination already contains this
                        // material. When it is false, the bean is returned to the caller and this
                        // screen closes.
                        if (!materialBean.isCanChoose()) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("material", materialBean);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastUtil.showShortToast("此组合包含当前素材了,请选择其他素材");
                        }
                    }
                });


                TextView tv_name = holder.getView(R.id.tv_name);
                tv_name.setText(materialBean.getTitle());
            }
        };
        bgImageRecycler.setAdapter(bgImageCommonAdapter);

    }

    @Override
    protected void loadData() {
        // When showLoginDialog returns false, no request is made and the list stays empty.
        if (!showLoginDialog()) {
            return;
        }
        showProgress(true);
        HashMap<String, String> params = API.newParams();
        HttpRequest.get(API.Paper.BG_Sport_image, params, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String result, Response response) {
                hideProgress();
                // Clearing before addAll keeps repeated loads from duplicating rows.
                materialBeanList.clear();
                Gson gson = new Gson();
                SportImage sportImage = gson.fromJson(result, SportImage.class);
                List<SportImage.DataBean.MaterialBean> material = sportImage.getData().getMaterial();
                // no_data is only made visible here and never hidden, so it stays shown if an
                // empty reply is followed by a non-empty one.
                if (material.size() == 0) {
                    no_data.setVisibility(View.VISIBLE);
                }
                materialBeanList.addAll(material);
                bgImageCommonAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Exception e, String errorMsg, Response response) {
                // On failure, the progress indicator is hidden and the list keeps its previous
                // contents.
                hideProgress();
            }
        });
    }
}
