/*
 * Lists the equipment entries of an ExplorerAndApk.DataBean passed in the launching intent and
 * lets the user open each entry's Android download link. initView reads the bean and copies its
 * equipment list into the adapter's backing list. It then binds a vertical RecyclerView whose
 * CommonAdapter fills each row with a name, a detail line and a circular logo. Tapping a row's
 * download icon fires an ACTION_VIEW intent for that entry's link, and the back icon closes the
 * screen.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.ExplorerAndApk;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.talvavik.stroboscopiccard.lib.image.ImageLoader;
import com.talvavik.stroboscopiccard.widgets.SwipeItemLayout;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载app
 */

public class DownloadApkActivity extends BaseActivity {
    private RecyclerView recycler;
    private List<ExplorerAndApk.DataBean.EquipmentBean> equipmentBeanList;
    private ExplorerAndApk.DataBean explorerAndApkData;
    /**
     * Backing list owned by the adapter. It is never null, so a bean without equipment gives an
     * empty list rather than a null data set.
     */
    private List<ExplorerAndApk.DataBean.EquipmentBean> AllequipmentBeanList=new ArrayList<>();
    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_download_apk);
        // Cleared before refilling so entries are not appended a second time if initView runs
        // again on the same instance.
        AllequipmentBeanList.clear();
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            // The caller must put a serialized ExplorerAndApk.DataBean under the key
            // explorerAndApkData, because the cast assumes exactly that type.
            explorerAndApkData = (ExplorerAndApk.DataBean)  extras.getSerializable("explorerAndApkData");
        }
        equipmentBeanList = explorerAndApkData.getEquipment();

        if (equipmentBeanList!=null){
            AllequipmentBeanList.addAll(equipmentBeanList);
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recylerview);
        recycler.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(linearLayoutManager);
        CommonAdapter<ExplorerAndApk.DataBean.EquipmentBean> commonAdapter = new CommonAdapter<ExplorerAndApk.DataBean.EquipmentBean>(this, R.layout.item_downloadapk, AllequipmentBeanList) {

            @Override
            protected void convert(ViewHolder holder, final ExplorerAndApk.DataBean.EquipmentBean equipmentBean, int position) {
                TextView  tv_name=(TextView)  holder.getView(R.id.tv_name);
                TextView  tv_info=(TextView)  holder.getView(R.id.tv_info);
                ImageView  iv_photo=(ImageView)  holder.getView(R.id.iv_photo);
                ImageView  iv_download=(ImageView)  holder.getView(R.id.iv_download);
                tv_name.setText(equipmentBean.getEquipment());
                tv_info.setText(equipmentBean.getDetail());
                ImageLoader.loadCircularImage(equipmentBean.getEquipment_logo(),DownloadApkActivity.this,iv_photo,R.mipmap.prestrain);
                setOnClickSolveShake(iv_download, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link comes straight from the bean's Android field, and ACTION_VIEW
                        // lets the system choose the app that opens it.
                        Uri uri = Uri.parse(equipmentBean.getAndroid());
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                });
            }


        };
        recycler.setAdapter(commonAdapter);

    }

    @Override
    protected void loadData() {

    }
}
