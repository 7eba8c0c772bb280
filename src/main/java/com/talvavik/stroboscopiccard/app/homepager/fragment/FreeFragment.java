/*
 * loadData fetches the template list, refills the shared data list and makes the adapter redraw
 * the grid. The adapter's convert picks each cell's selection icon by comparing its position with
 * mselectPosition. A tap stores the tapped index, redraws every cell and starts the preview with a
 * bundle built from the tapped model and the signed-in user's card show url. Selection state lives
 * only in this fragment instance and starts at none.
 */
package com.talvavik.stroboscopiccard.app.homepager.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.CardPreviewActivity;
import com.talvavik.stroboscopiccard.app.homepager.been.TemplateFree;
import com.talvavik.stroboscopiccard.app.loginandregister.been.User;
import com.talvavik.stroboscopiccard.global.API;
import com.talvavik.stroboscopiccard.lib.base.BaseFragment;
import com.talvavik.stroboscopiccard.lib.http.HttpRequest;
import com.talvavik.stroboscopiccard.lib.http.HttpStringCallback;
import com.talvavik.stroboscopiccard.widgets.RecyclerViewSpacesItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Two-column grid of free templates. Tapping an item marks it selected and opens
 * CardPreviewActivity with the model's page url, id and type.
 */
public class FreeFragment extends BaseFragment {
    public static final String TAG = FreeFragment.class.getSimpleName();
    private RecyclerView recylerView;
    /**
     * Backing list handed to the adapter by reference. loadData clears and refills this same
     * instance instead of reassigning it, so the adapter sees the new rows.
     */
    private List<TemplateFree.DataBean.ModelsBean> data = new ArrayList<>();
    private CommonAdapter<TemplateFree.DataBean.ModelsBean> commonAdapter;
    /**
     * Index of the tapped cell. -1 matches no adapter position, so every cell starts with the
     * white icon.
     */
    private int mselectPosition=-1;

    @Override
    protected void initVariables(Bundle bundle) {

    }

    @Override
    protected void initView(View view) {
        recylerView = (RecyclerView) findViewById(R.id.recyler);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recylerView.setLayoutManager(gridLayoutManager);

        HashMap<String, Integer> space = new HashMap<>();
        space.put("top_decoration", 42);
        // The decoration reads its spacing from this map by key; here only the top spacing of 42
        // is supplied.
        recylerView.addItemDecoration(new RecyclerViewSpacesItemDecoration(space));
        commonAdapter = new CommonAdapter<TemplateFree.DataBean.ModelsBean>(getActivity(), R.layout.item_free_template, data) {
            @Override
            protected void convert(ViewHolder holder, final TemplateFree.DataBean.ModelsBean modelsBean, final int position) {
                CircleImageView circleSelect = holder.getView(R.id.iv_select);
                TextView tvName = holder.getView(R.id.tv_name);
                RelativeLayout relative = holder.getView(R.id.relative);
                CircleImageView ivSelect = holder.getView(R.id.iv_select);

                // A tap triggers a full notifyDataSetChanged, so the previously selected cell is
                // rebound here and switches back to the white icon, leaving at most one blue cell.
                if(position==mselectPosition){
                    ivSelect.setImageResource(R.mipmap.select_blue);
                }else {
                    ivSelect.setImageResource(R.mipmap.select_white_deful);
                }
                relative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position was captured as final when the cell was bound. It still
                        // points at the right row because every list change goes through
                        // notifyDataSetChanged, which rebinds all cells.
                        mselectPosition=position;
                        commonAdapter.notifyDataSetChanged();
                        // Example: with a card show url ending in "?uid=1", model id "5" and type
                        // "2", the url becomes "...?uid=1&model_id=5&model_type=2". The parameters
                        // are joined with "&", so they follow whatever query the stored url
                        // already holds.
                        Bundle bundle=new Bundle();
                        // CardPreviewActivity reads "url", "model_id" and "model_type".
                        bundle.putString("url", User.getInstance().getCard_show_url() + "&model_id=" + modelsBean.getId() + "&model_type=" + modelsBean.getModel_type());
                        bundle.putString("model_id", modelsBean.getId());
                        bundle.putString("model_type", modelsBean.getModel_type());
                        startActivity(CardPreviewActivity.class,bundle);
                    }
                });

            }
        };
        recylerView.setAdapter(commonAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_free;
    }

    @Override
    protected void loadData() {
        String url = API.Paper.TEMPLATE_LIST + API.getBaseBody();
        // The request takes no params or headers; its whole query is the list endpoint
        // concatenated with API.getBaseBody().
        HttpRequest.get(url, null, null, new HttpStringCallback() {
            @Override
            public void onSuccess(String s, Response response) {
                // The list is cleared and refilled in place because the adapter keeps this
                // instance. mselectPosition is not reset, so the same index stays highlighted
                // after a reload.
                data.clear();
                Gson gson = new Gson();
                TemplateFree templateFree = gson.fromJson(s, TemplateFree.class);
                List<TemplateFree.DataBean.ModelsBean> models = templateFree.getData().getModels();
                data.addAll(models);
                commonAdapter.notifyDataSetChanged();

            }

            // A failed request changes nothing, so the grid keeps showing what it had before.
            @Override
            public void onError(Exception e, String s, Response response) {

            }
        });
    }
}
