/*
 * Lays out adapter items as a single horizontal row of equal cards and moves them by a fractional
 * card position kept in scrolled. onLayoutChildren and scrollHorizontallyBy both clamp that
 * position and then rebuild the visible cards through layoutCards. A scroll in pixels becomes a
 * distance in cards by dividing by interval(). The RecyclerView is held between attach and detach
 * so that, when scrolling goes idle, a posted task can smooth-scroll the nearest card to the
 * center; smoothScrollToPosition uses the same pixel conversion.
 */
package com.DraleVik.wight.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播：卡片排成一行，相邻卡片间隔 spacing 像素，当前卡片在中间；滑动停下后最近的卡片回到中间。
 * 卡片宽 (列表宽 - spacing) * 2 / 5：停好时只有中间的卡片完整显示，两边的只露出一部分；
 * 滑到任何位置都至少有一张卡片完整显示。
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Pixel gap between neighbouring cards; it is taken off the width before the card width is
     * derived, and it is also part of interval().
     */
    private final int spacing;
    private float moveSpeed = 1f;
    /** 滑到的位置，以卡片计：为整数 n 时第 n 张卡片在中间 */
    private float scrolled;
    /**
     * Set only while attached; the idle snap in onScrollStateChanged needs it and does nothing
     * once it is null.
     */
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
        // Cards are measured and placed with exact sizes in layoutCards, so these parameters only
        // have to exist.
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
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

    private int cardWidth() {
        // Example: 1000 px wide, no padding and spacing 40 give (1000 - 40) * 2 / 5 = 384. The max
        // keeps the width at 0 when padding and spacing exceed the view.
        return Math.max(0, (getWidth() - getPaddingLeft() - getPaddingRight() - spacing) * 2 / 5);
    }

    private int interval() {
        // Distance in pixels between the left edges of neighbouring cards, so one unit of scrolled
        // equals this many pixels; in the example above it is 424.
        return cardWidth() + spacing;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrolled = 0;
            return;
        }
        // Keeps the position inside the current items: scrolled 7.0 with only 3 items left becomes
        // 2.0. scrollToPosition stores positions unclamped and relies on this.
        scrolled = Math.max(0, Math.min(scrolled, getItemCount() - 1));
        layoutCards(recycler);
    }

    private void layoutCards(RecyclerView.Recycler recycler) {
        // Every attached card goes to scrap first, so getViewForPosition can hand the same views
        // back and only cards that no longer fit are left over.
        detachAndScrapAttachedViews(recycler);
        int cardWidth = cardWidth();
        int cardHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Left edge of card 0, so that the card at scrolled is centered. In the 1000 px example
        // with scrolled 0 it is 308, and card 1 starts at 732 and is cut off at the right edge.
        // With scrolled 1, card 0 starts at -116.
        int firstLeft = (getPaddingLeft() + getWidth() - getPaddingRight() - cardWidth) / 2 - Math.round(scrolled * interval());
        for (int i = 0; i < getItemCount(); i++) {
            int left = firstLeft + i * interval();
            // Cards wholly off the view are neither bound nor added, though the loop still walks
            // every item.
            if (left + cardWidth <= 0 || left >= getWidth()) {
                continue;
            }
            View card = recycler.getViewForPosition(i);
            addView(card);
            card.measure(View.MeasureSpec.makeMeasureSpec(cardWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(cardHeight, View.MeasureSpec.EXACTLY));
            layoutDecorated(card, left, getPaddingTop(), left + cardWidth, getPaddingTop() + cardHeight);
        }
        // recycleView takes the holder out of the scrap list, so the loop walks a copy. These are
        // cards that were shown before this pass and are now off screen.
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
        // With no items, a zero interval or a zero speed nothing can move, and returning 0 tells
        // the RecyclerView that nothing was consumed.
        if (getItemCount() == 0 || interval() == 0 || moveSpeed == 0) {
            return 0;
        }
        // Example: dx 212, speed 1 and interval 424 give 0.5 card. The target is then clamped
        // between the first and the last card.
        float wanted = dx * moveSpeed / interval();
        float target = Math.max(0, Math.min(scrolled + wanted, getItemCount() - 1));
        float moved = target - scrolled;
        scrolled = target;
        layoutCards(recycler);
        // A move that was not clamped reports the full dx. At an edge the pixels actually moved
        // are given back, for example 0 at the last card, which lets the RecyclerView end a fling
        // there.
        return moved == wanted ? dx : Math.round(moved * interval() / moveSpeed);
    }

    @Override
    public void scrollToPosition(int position) {
        // Not clamped here; onLayoutChildren clamps it during the layout requested next.
        scrolled = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Measured from the current fractional position, so going from 1.3 to position 3 scrolls
        // 1.7 cards.
        scrollByMoving(recyclerView, position - scrolled);
    }

    /** 平滑移动 cards 张卡片的距离 */
    private void scrollByMoving(RecyclerView view, float cards) {
        // Divided by moveSpeed because scrollHorizontallyBy multiplies the pixels by it again; 1.7
        // cards at interval 424 and speed 1 give 721 px. A result of 0 starts nothing, which ends
        // the chain of snaps once the position is within half a pixel of a card.
        int dx = Math.round(cards * interval() / moveSpeed);
        if (dx != 0) {
            view.smoothScrollBy(dx, 0);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // 停下后把最近的卡片滑到中间；先让列表的监听者都收到停下，再开始滑动
        if (state == RecyclerView.SCROLL_STATE_IDLE && recyclerView != null && moveSpeed != 0) {
            final RecyclerView view = recyclerView;
            view.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped if a new drag or scroll started before the posted task ran.
                    if (view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                        // Example: scrolled 2.4 rounds to 2, so the list moves back 0.4 card. That
                        // scroll ends in another idle state, where the remaining distance rounds
                        // to 0.
                        scrollByMoving(view, Math.round(scrolled) - scrolled);
                    }
                }
            });
        }
    }

    /**
     * 最后一张完全显示的卡片的位置，没有时为 RecyclerView.NO_POSITION。
     */
    public int findLastCompletelyVisibleItemPosition() {
        // layoutCards adds children in ascending item order, so scanning from the last child finds
        // the highest position first. The bounds here are the padded area, not the whole width
        // that layoutCards uses when choosing which cards to lay out.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (getDecoratedLeft(child) >= getPaddingLeft() && getDecoratedRight(child) <= getWidth() - getPaddingRight()) {
                return getPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
