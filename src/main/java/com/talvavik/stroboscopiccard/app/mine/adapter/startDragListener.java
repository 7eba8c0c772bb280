/*
 * Callback the adapter uses to ask its owner to start dragging a row.
 */
package com.talvavik.stroboscopiccard.app.mine.adapter;

import android.support.v7.widget.RecyclerView;

public interface startDragListener {
     void startDragItem(RecyclerView.ViewHolder viewhoder);
}
