/*
 * Binds each path in the given list to a center-cropped ImageView created in code, and passes each
 * click to the listener together with the item's adapter position. The list is kept by reference,
 * so a change to it needs the usual notify calls before the item count and the bound images agree
 * again.
 */
package com.DraleVik.wight.recyclerview;

import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 轮播里的卡片：每张显示一张缓存在本地的图片，点击时告诉监听者是第几张。
 */
public class MoreGameAdapter extends RecyclerView.Adapter<MoreGameAdapter.PictureHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final List<String> paths;
    private OnItemClickListener onItemClickListener;

    public MoreGameAdapter(List<String> paths) {
        // Not copied: getItemCount and onBindViewHolder read this same list.
        this.paths = paths;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 卡片的大小由 CarouselLayoutManager 定
        ImageView picture = new ImageView(parent.getContext());
        picture.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new PictureHolder(picture);
    }

    @Override
    public void onBindViewHolder(final PictureHolder holder, int position) {
        ((ImageView) holder.itemView).setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time, not captured at bind time, so it follows
                    // moves of the item. getAdapterPosition can return NO_POSITION while the item
                    // is being removed.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class PictureHolder extends RecyclerView.ViewHolder {
        PictureHolder(View itemView) {
            super(itemView);
        }
    }
}
