/*
 * Text view that works as a drop-down. Each click builds a modal ListPopupWindow, anchored to this
 * view, from the type names of the current items. Choosing a row shows that name as the text,
 * dismisses the popup and passes the chosen bean to the listener, if one is set.
 */
package com.talvavik.stroboscopiccard.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.talvavik.stroboscopiccard.app.reward.been.RewardType;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择框：显示当前选中的类型，点击弹出类型列表
 */

public class XCDropDownListView extends TextView {

    private List<RewardType.DataBean> mItems = new ArrayList<>();
    private OnitemClickListenter mListenter;
    private ListPopupWindow mPopup;

    public XCDropDownListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHint("请选择");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    public interface OnitemClickListenter {
        void item(RewardType.DataBean dataBean);
    }

    public void setOnitemClickListenter(OnitemClickListenter listenter) {
        mListenter = listenter;
    }

    /**
     * @param data     类型列表
     * @param selected 当前选中的类型名称，可为null
     */
    public void setItemsData(ArrayList<RewardType.DataBean> data, String selected) {
        // The list is kept by reference and read again on every click, so a null or empty list
        // makes clicks do nothing.
        mItems = data;
        if (selected != null) {
            // A null selection leaves the current text, so the hint stays until something is
            // chosen.
            setText(selected);
        }
    }

    private void showPopup() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (RewardType.DataBean bean : mItems) {
            // Names are added in item order, so a popup row's position indexes mItems directly.
            names.add(bean.getType());
        }
        // A new popup is built on every click from the items present at that moment.
        mPopup = new ListPopupWindow(getContext());
        mPopup.setAnchorView(this);
        mPopup.setModal(true);
        mPopup.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RewardType.DataBean bean = mItems.get(position);
                setText(bean.getType());
                mPopup.dismiss();
                if (mListenter != null) {
                    mListenter.item(bean);
                }
            }
        });
        mPopup.show();
    }
}
