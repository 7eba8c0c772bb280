/*
 * Lists shooting projects as selectable rows and shows only the first itemNum of them. Tapping a
 * row toggles its position in projectMap and swaps the tick image at once. getView redraws the
 * tick from projectMap, so recycled rows show the right state. Callers read the choices through
 * getProjectMap.
 */
package com.talvavik.stroboscopiccard.app.homepager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.R;
import com.talvavik.stroboscopiccard.app.homepager.been.ShootProject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定制拍摄项目：点击选中/取消，选中的项目按位置存在projectMap里
 */
public class CustomizeAdapter extends BaseAdapter {
    private Context context;
    private List<ShootProject.DataBean> data;
    /**
     * Keyed by list position rather than by project, so the map stays valid only while the data
     * list keeps its order.
     */
    private Map<Integer, String> projectMap = new HashMap<>();
    /**
     * 显示的条数，收起时为4
     */
    private int itemNum = 4;

    public CustomizeAdapter(Context context, List<ShootProject.DataBean> data) {
        this.context = context;
        this.data = data;
    }

    public Map<Integer, String> getProjectMap() {
        return projectMap;
    }

    /**
     * Sets the visible row count rather than adding to it. For example, 10 with 12 projects shows
     * 10 rows, but the list changes only after notifyDataSetChanged. Choices in rows that are
     * hidden again stay in projectMap.
     */
    public void addItemNum(int itemNum) {
        this.itemNum = itemNum;
    }

    @Override
    public int getCount() {
        return Math.min(itemNum, data.size());
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customize, parent, false);
        }
        final ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        final String name = data.get(position).getName();
        tvName.setText(name);
        ivSelect.setImageResource(projectMap.containsKey(position) ? R.mipmap.customize_select : R.mipmap.customize_normal);
        // A new listener is set on every bind so that a recycled view acts on its current position
        // and name.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectMap.containsKey(position)) {
                    projectMap.remove(position);
                    ivSelect.setImageResource(R.mipmap.customize_normal);
                } else {
                    projectMap.put(position, name);
                    ivSelect.setImageResource(R.mipmap.customize_select);
                }
            }
        });
        return convertView;
    }
}
