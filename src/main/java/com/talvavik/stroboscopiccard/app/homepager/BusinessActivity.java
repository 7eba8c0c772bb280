/*
 * Lets the user pick an industry from the list passed in the "industryBeanList" extra. Tapping an
 * entry returns that IndustryBean under "industryBean" with RESULT_OK and closes the screen.
 */
package com.talvavik.stroboscopiccard.app.homepager;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.BusinessList;
import com.talvavik.stroboscopiccard.lib.base.BaseActivity;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class BusinessActivity extends BaseActivity {

    private RecyclerView recycler;
    private ImageView ivBack;
    protected static final int Business_Code=7;
    /**
     * Stays null when the intent has no extras; filled from the "industryBeanList" extra
     * otherwise.
     */
    private List<BusinessList.DataBean.IndustryBean> industryBeanList;



    @Override
    protected void initVariables() {

    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_business);

        ivBack = (ImageView) findViewById(R.id.iv_back);
        setOnClickSolveShake(ivBack, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        recycler = (RecyclerView) findViewById(R.id.recyler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recycler.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle!=null) {
            // Unchecked cast: the extra must hold a Serializable List of IndustryBean.
            industryBeanList = (List<BusinessList.DataBean.IndustryBean>) bundle.getSerializable("industryBeanList");
        }

        // With a missing or empty list, no adapter is set and the list stays blank; only back
        // leaves, and the caller gets Android's default RESULT_CANCELED.
        if (industryBeanList != null&&industryBeanList.size()!=0) {
            CommonAdapter<BusinessList.DataBean.IndustryBean> adapter=new CommonAdapter<BusinessList.DataBean.IndustryBean>(this,R.layout.item_bussiness, industryBeanList) {

                @Override
                protected void convert(ViewHolder holder, final BusinessList.DataBean.IndustryBean industryBean, int position) {
                    TextView viewById = holder.getView(R.id.tv_business);
                    viewById.setText(industryBean.getIndustry());
                    // The listener sits on the text view, so a tap must land on the industry text
                    // itself to select it.
                    setOnClickSolveShake(viewById, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("industryBean", industryBean);
                            intent.putExtras(bundle);
                            // The caller reads the chosen bean from the "industryBean" extra of
                            // this result.
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                }
            };
            recycler.setAdapter(adapter);
        }
    }

    @Override
    protected void loadData() {

    }
}
