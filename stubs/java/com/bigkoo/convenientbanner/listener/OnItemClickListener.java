// Stands in for ConvenientBanner's OnItemClickListener: reports the clicked item's data position.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
