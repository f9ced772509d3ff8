package com.DraleVik.wight.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播：卡片排成一行，当前卡片在中间，相邻卡片间隔 spacing 像素；滑动停下后最近的卡片回到中间。
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    private final int spacing;
    private float moveSpeed = 1f;
    /** 滑动的距离，等于 position * interval 时第 position 张卡片在中间 */
    private float offset;
    private int cardWidth;
    private int cardHeight;
    private RecyclerView recyclerView;

    public CarouselLayoutManager(Context context, int spacing) {
        this.spacing = spacing;
    }

    /**
     * 手指滑动的距离乘以它才是卡片移动的距离。
     */
    public void setMoveSpeed(float moveSpeed) {
        this.moveSpeed = moveSpeed;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        if (cardWidth == 0) {
            View first = recycler.getViewForPosition(0);
            measureChildWithMargins(first, 0, 0);
            cardWidth = getDecoratedMeasuredWidth(first);
            cardHeight = getDecoratedMeasuredHeight(first);
            recycler.recycleView(first);
        }
        offset = Math.max(0, Math.min(offset, maxOffset()));
        layoutCards(recycler);
    }

    private int interval() {
        return cardWidth + spacing;
    }

    private float maxOffset() {
        return (getItemCount() - 1) * interval();
    }

    private void layoutCards(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int centre = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2;
        int top = (getPaddingTop() + getHeight() - getPaddingBottom() - cardHeight) / 2;
        for (int i = 0; i < getItemCount(); i++) {
            int left = centre - cardWidth / 2 + i * interval() - Math.round(offset);
            if (left + cardWidth <= 0 || left >= getWidth()) {
                continue;
            }
            View card = recycler.getViewForPosition(i);
            addView(card);
            measureChildWithMargins(card, 0, 0);
            layoutDecorated(card, left, top, left + cardWidth, top + cardHeight);
        }
        List<RecyclerView.ViewHolder> unused = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : unused) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0 || moveSpeed == 0) {
            return 0;
        }
        float target = Math.max(0, Math.min(offset + dx * moveSpeed, maxOffset()));
        float moved = target - offset;
        offset = target;
        layoutCards(recycler);
        return moved == dx * moveSpeed ? dx : Math.round(moved / moveSpeed);
    }

    @Override
    public void scrollToPosition(int position) {
        offset = position * interval();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        scrollByMoving(recyclerView, position * interval() - offset);
    }

    private void scrollByMoving(RecyclerView view, float distance) {
        int dx = Math.round(distance / moveSpeed);
        if (dx != 0) {
            view.smoothScrollBy(dx, 0);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // 停下后把最近的卡片滑到中间
        if (state == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null && interval() > 0 && moveSpeed != 0) {
            scrollByMoving(recyclerView, Math.round(offset / interval()) * interval() - offset);
        }
    }

    /**
     * 最后一张完全显示的卡片的位置，没有时为 RecyclerView.NO_POSITION。
     */
    public int findLastCompletelyVisibleItemPosition() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (getDecoratedLeft(child) >= getPaddingLeft() && getDecoratedRight(child) <= getWidth() - getPaddingRight()) {
                return getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
