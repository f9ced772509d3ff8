/*
 * Asks the RecyclerView to smooth-scroll to the item of the tapped child; with
 * CarouselLayoutManager that brings the card to the center.
 */
package com.DraleVik.wight.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 把点中的卡片滑到列表中间。
 */
public class ScrollHelper {

    public static void smoothScrollToTargetView(RecyclerView recyclerView, View targetView) {
        int position = recyclerView.getChildAdapterPosition(targetView);
        // A view not bound to an item yields NO_POSITION and is ignored.
        if (position != RecyclerView.NO_POSITION) {
            recyclerView.smoothScrollToPosition(position);
        }
    }
}
