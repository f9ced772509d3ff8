/*
 * Custom view that paints a full-width rounded track, then a rounded fill whose width is the
 * downloaded share of the view's width. Each setter stores its value and calls invalidate, so the
 * next draw uses both current values. There is no text and no touch handling.
 */
package com.DraleVik.wight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.DraleVik.dialog.ResourceUtils;

/**
 * 下载进度条：灰色的底条上画出已下载的蓝色部分，两个大小都以字节计。
 */
public class DownLoadSeekBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int trackColor;
    private final int progressColor;
    private int maxProgressSize;
    private int progressSize;

    public DownLoadSeekBar(Context context) {
        this(context, null);
    }

    public DownLoadSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both colours are looked up by resource name through ResourceUtils and fixed at
        // construction.
        trackColor = getResources().getColor(ResourceUtils.getColorId(context, "joygame_light_grey"));
        progressColor = getResources().getColor(ResourceUtils.getColorId(context, "joygame_theme_blue"));
    }

    public void setMaxProgressSize(int maxProgressSize) {
        this.maxProgressSize = maxProgressSize;
        invalidate();
    }

    public void setProgressSize(int progressSize) {
        this.progressSize = progressSize;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A radius of half the height gives both ends a full round cap.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(trackColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // Nothing is drawn over the track while either size is 0 or negative, which also keeps the
        // division below from dividing by zero.
        if (maxProgressSize > 0 && progressSize > 0) {
            // Math.min caps the share at 1: with width 300, max 1000 and progress 250 the fill
            // ends at 75, and progress 1500 still ends at 300.
            rect.right = getWidth() * Math.min(1f, (float) progressSize / maxProgressSize);
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
