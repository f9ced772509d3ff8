/*
 * Draws a looping loading animation on a custom View, in which a circle and a K-shaped bar and
 * chevron turn into bouncing dots and back. draw works as a state machine keyed on shape. The
 * first draw in an animated state finds animating false, sets it, and starts that state's
 * animator. Later draws render the fields that the animator updates. Each animator's end or cancel
 * callback clears animating and calls setCurrentShape with the next state, and the invalidate in
 * that call drives the next draw. startLoading enters the loop at O_TO_POINT, which runs
 * O_POINT_MOVE_TO_CENTER, O_POINT_BOUNCE_K_STOP, POINT_LOADING, POINT_MOVE_TO_RIGHT, POINT_TO_O
 * and POINT_TO_K, then returns to O_TO_POINT.
 */
package com.DraleVik.wight.Loading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * All four drawArc calls use a 60-pixel square centered on (centerX - 60, centerY), so the circle
 * has radius 30 and shares its center with the left dot; the other dots sit at centerX and centerX
 * + 60, and the bar spans centerY plus or minus halfLength.
 */
public class OkGameLoadingView extends View {
    /**
     * One Paint shared by every branch: each branch sets the style it needs, and color and style
     * carry over to later draws; once a branch sets WHITE it stays white, since only initPaint
     * sets another color.
     */
    private Paint paint = null;

    private Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Reused on every draw; each branch calls reset before building the chevron, so segments from
     * earlier frames are not kept.
     */
    private Path path;
    // 当前动画状态
    private LoadingShape shape = LoadingShape.NORMAL;
    /**
     * Set from display metrics in initPaint and replaced in onMeasure when the parent gives an
     * exact size; every drawn coordinate is relative to centerX and centerY.
     */
    private int screenWidth, screenHeight, centerX, centerY;

    /**
     * Gate for the state machine: while false, the next draw of an animated state starts its
     * animator instead of drawing progress; each finish callback clears it before switching shape,
     * otherwise the next state would never start its animation.
     */
    boolean animating = false;
    // 闭合动画
    private float startAngle = 0f, sweepAngle = 360f;
    /**
     * Latches once the closing sweep reaches 1 degree or less, so the following update cancels the
     * animator; startAngle is never reassigned, so every arc begins at 0 degrees.
     */
    private boolean arcDone = false;
    // 点归位开始Y坐标
    private int dotCenterY;
    /**
     * Rightward shift of the left dot in POINT_MOVE_TO_RIGHT, from 0 to 30 pixels.
     */
    int dotOffsetX;
    // 点归位动画
    private int moveOffset;
    /**
     * Latches at an offset of 29 and then pins dotOffsetX at 30 for the rest of the pass.
     */
    private boolean rightReached = false;
    // 竖线半长
    private float halfLength = 30;
    // 基础箭头坐标
    private int tipInset = 25, tipOffset = 60;
    // Written by startPointShrink's worker thread and read by draw on the main thread.
    private volatile float shrink = 0f;
    // K字形状消失动画
    private float dotOffset = 0f;
    /**
     * Latches when the K merge value reaches 36, switching draw from the shrinking K to two dots,
     * after which the next update cancels the animator.
     */
    boolean dotsMerged = false;
    /**
     * Latches when the spin sweep reaches 350, after which the arc stays a full circle while the
     * dots keep moving.
     */
    private boolean arcFinished = false;

    /**
     * Rise of the middle dot (A) and right dot (B) in POINT_TO_O, computed as value / 6.5 and
     * value / 7.5; at 360 that is about 55.4 and 48 pixels.
     */
    private float dotOffsetA, dotOffsetB;
    /**
     * Leftward shift of the dot in O_POINT_MOVE_TO_CENTER; values of 8 or more cancel before
     * drawing, so the drawn shift is at most 7.
     */
    private int bounce;

    /**
     * Length of one pass in ms; animateInt plays a forward and a reverse pass, so its animations
     * take 400 ms.
     */
    int duration = 200;
    /**
     * Pause after the K finishes opening, before the loop returns to O_TO_POINT.
     */
    private int delayMs = 280;
    private long sleepMs = 10;
    /**
     * Peak rise in pixels for the three-dot animations; lowRiseHeight is the smaller peak used by
     * animateDots.
     */
    int riseHeight = 200;
    private int lowRiseHeight = 100;
    /**
     * Upward offsets of the left, middle and right dots; the finish callbacks of
     * startPointLoading, startDotsSettle and animateDots zero them, so the next state starts with
     * the dots on dotCenterY.
     */
    int dotOffset1, dotOffset2, dotOffset3;

    public OkGameLoadingView(Context context) {
        this(context, null);
    }

    public OkGameLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OkGameLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    /**
     * 初始化画笔
     */
    private void initPaint(Context context) {
        // With no context nothing is set up: paint and path stay null, so the first draw that
        // touches paint throws into draw's catch, which hides the view.
        if (context == null) return;
        // 获取屏幕宽度
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        centerX = screenWidth / 2;
        centerY = screenHeight / 2;
        // The dots' baseline starts at the vertical center and moves with it in onMeasure.
        dotCenterY = centerY;

        paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        // Width 10 and round joins apply to the arc, bar and chevron; dots are drawn as circles of
        // radius 10.
        paint.setStrokeWidth(10f);
        paint.setStrokeJoin(Paint.Join.ROUND);

        path = new Path();

    }

    @Override
    public void draw(Canvas canvas) {
        // Runs before the try, so the background is drawn even when the shape code returns early
        // or throws.
        super.draw(canvas);
        try {
            // No animation starts while the view is not VISIBLE; shape and animating keep their
            // values until it is shown again.
            if (getVisibility() != VISIBLE) return;
            switch (shape) {
                // NOLL draws nothing, which is how a detached view goes blank.
                case NOLL:
                    // 移除所有点
                    break;
                // Static figure: circle, bar and chevron; the arc uses the current sweepAngle,
                // which is 360 at construction.
                case NORMAL:
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawArc(new RectF(centerX - 90, centerY - 30, centerX - 30, centerY + 30),
                            0,
                            sweepAngle, false, paint);
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawLine(centerX, centerY - halfLength,
                            centerX, centerY + halfLength, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    path.reset();
                    path.moveTo(centerX + tipOffset, centerY - halfLength);
                    path.lineTo(centerX + tipInset, centerY);
                    path.lineTo(centerX + tipOffset, centerY + halfLength);
                    canvas.drawPath(path, paint);
                    break;
                // The bar and chevron stay fixed; the first pass starts startOClose without an
                // arc, and later passes draw the arc shrinking to nothing.
                case O_TO_POINT:
                    // 1.画直线
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawLine(centerX, centerY - halfLength,
                            centerX, centerY + halfLength, paint);
                    // 2.绘制箭头
                    path.reset();
                    path.moveTo(centerX + tipOffset, centerY - halfLength);
                    path.lineTo(centerX + tipInset, centerY);
                    path.lineTo(centerX + tipOffset, centerY + halfLength);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                    // 3.绘制圆弧
                    if (!animating) {
                        animating = true;
                        startOClose();
                    } else {
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawArc(new RectF(centerX - 90, centerY - 30, centerX - 30, centerY + 30),
                                startAngle, sweepAngle, false, paint);
                    }
                    break;
                // The closed circle is replaced by a dot at its center, drawn bounce pixels to the
                // left.
                case O_POINT_MOVE_TO_CENTER:
                    // 1.画直线
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawLine(centerX, centerY - halfLength,
                            centerX, centerY + halfLength, paint);
                    // 2.绘制箭头
                    path.reset();
                    path.moveTo(centerX + tipOffset, centerY - halfLength);
                    path.lineTo(centerX + tipInset, centerY);
                    path.lineTo(centerX + tipOffset, centerY + halfLength);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                    // 3.点归位
                    if (!animating) {
                        animating = true;
                        startPointBounce();
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(centerX - 60 - bounce, dotCenterY, 10f, paint);
                    }
                    break;
                // The left dot rises and falls by dotOffset1 while the K stays in place.
                case O_POINT_BOUNCE_K_STOP:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawLine(centerX, centerY - halfLength,
                            centerX, centerY + halfLength, paint);
                    // 2.绘制箭头
                    path.reset();
                    path.moveTo(centerX + tipOffset, centerY - halfLength);
                    path.lineTo(centerX + tipInset, centerY);
                    path.lineTo(centerX + tipOffset, centerY + halfLength);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(path, paint);
                    // 3.点上浮
                    if (!animating) {
                        animating = true;
                        startDotsSettle();
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawCircle(centerX - 60, dotCenterY - dotOffset1, 10f, paint);
                    }
                    break;
                // The left dot rises by dotOffset; until dotsMerged the bar and chevron shrink
                // inward by shrink. For example, shrink 10 gives a bar from centerY - 20 to
                // centerY + 20 and a chevron tip at centerX + 35; after the latch, two dots at the
                // same height replace the K.
                case K_TO_POINT:
                    // 1.绘制左侧点
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX - 60, dotCenterY - dotOffset, 10f, paint);
                    // 2.K 收缩为点
                    if (!animating) {
                        animating = true;
                        startKMerge();
                    } else {
                        if (dotsMerged) {
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawCircle(centerX, centerY - dotOffset, 10f, paint);
                            canvas.drawCircle(centerX + 60, centerY - dotOffset, 10f, paint);
                        } else {
                            paint.setStyle(Paint.Style.FILL);
                            canvas.drawLine(centerX, centerY - halfLength + shrink, centerX, centerY
                                    + halfLength - shrink, paint);
                            path.reset();
                            path.moveTo(centerX + tipOffset, centerY - 30 + shrink);
                            path.lineTo(centerX + tipInset + shrink, centerY);
                            path.lineTo(centerX + tipOffset, centerY + 30 - shrink);
                            paint.setStyle(Paint.Style.STROKE);
                            canvas.drawPath(path, paint);
                        }
                    }
                    break;
                // The first pass draws three dots at rest and starts startDisappear; later passes
                // raise each dot by its own offset.
                case K_DISAPPEAR_LOADING:
                    paint.setStyle(Paint.Style.FILL);
                    if (!animating) {
                        canvas.drawCircle(centerX - 60, dotCenterY, 10f, paint);
                        canvas.drawCircle(centerX, dotCenterY, 10f, paint);
                        canvas.drawCircle(centerX + 60, dotCenterY, 10f, paint);
                        animating = true;
                        startDisappear();
                    } else {
                        canvas.drawCircle(centerX - 60, dotCenterY - dotOffset1, 10f, paint);
                        canvas.drawCircle(centerX, dotCenterY - dotOffset2, 10f, paint);
                        canvas.drawCircle(centerX + 60, dotCenterY - dotOffset3, 10f, paint);
                    }
                    break;
                // Same pattern as K_DISAPPEAR_LOADING, but animated by startPointLoading.
                case POINT_LOADING:
                    paint.setStyle(Paint.Style.FILL);
                    if (!animating) {
                        canvas.drawCircle(centerX - 60, dotCenterY, 10f, paint);
                        canvas.drawCircle(centerX, dotCenterY, 10f, paint);
                        canvas.drawCircle(centerX + 60, dotCenterY, 10f, paint);
                        animating = true;
                        startPointLoading();
                    } else {
                        canvas.drawCircle(centerX - 60, dotCenterY - dotOffset1, 10f, paint);
                        canvas.drawCircle(centerX, dotCenterY - dotOffset2, 10f, paint);
                        canvas.drawCircle(centerX + 60, dotCenterY - dotOffset3, 10f, paint);
                    }
                    break;
                // The left dot slides right by dotOffsetX, while the middle and right dots rise by
                // 1.2 times and 1 times moveOffset (36 and 30 at the end); no style is set here,
                // so the paint keeps the style from the previous state.
                case POINT_MOVE_TO_RIGHT:
                    // 左侧点右移
                    if (!animating) {
                        animating = true;
                        startPointMoveRight();
                    } else {
                        canvas.drawCircle(centerX - 60 + dotOffsetX, dotCenterY, 10f, paint);
                        canvas.drawCircle(centerX, dotCenterY - moveOffset * 1.2f, 10f, paint);
                        canvas.drawCircle(centerX + 60, dotCenterY - moveOffset, 10f, paint);
                    }
                    break;
                // The middle and right dots keep rising with dotOffsetA and dotOffsetB, the left
                // dot is not drawn, and the arc grows by sweepAngle once the spin has started.
                case POINT_TO_O:
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(centerX, dotCenterY - dotOffsetA, 10f, paint);
                    canvas.drawCircle(centerX + 60, dotCenterY - dotOffsetB, 10f, paint);
                    if (!animating) {
                        animating = true;
                        startOSpin();
                    } else {
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawArc(new RectF(centerX - 90, centerY - 30, centerX - 30, centerY + 30),
                                startAngle,
                                sweepAngle, false, paint);
                    }
                    break;
                // The full circle is drawn on every pass. The bar grows from zero length at shrink
                // 30 to 60 pixels at shrink 0. The chevron tip moves from centerX + 55 to centerX
                // + 25 while the arm ends stay fixed.
                case POINT_TO_K:
                    paint.setColor(Color.WHITE);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawArc(new RectF(centerX - 90, centerY - 30, centerX - 30, centerY + 30),
                            0, 360, false, paint);
                    // 3.箭头打开
                    if (!animating) {
                        animating = true;
                        startPointShrink();
                    } else {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawLine(centerX, centerY + shrink - 30, centerX, centerY - shrink + 30, paint);
                        path.reset();
                        path.moveTo(centerX + tipOffset, centerY - 30);
                        path.lineTo(centerX + tipInset + shrink, centerY);
                        path.lineTo(centerX + tipOffset, centerY + 30);
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(path, paint);
                    }
                    break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while drawing sets the view to GONE, so the animation loop stops until
            // the view is made visible again.
            this.setVisibility(GONE);
        }
    }

    /**
     * The middle dot leads to riseHeight (200), the right dot follows at 0.8 times that (160) and
     * the left dot at value / 2.5 (80); after rising and falling back to 0, the state moves to
     * K_TO_POINT.
     */
    private void startDisappear() {
        animateInt(0, riseHeight, duration, new OnUpdateCallback() {
            @Override
            public void onUpdate(ValueAnimator animator) {
                dotOffset2 = (Integer) animator.getAnimatedValue();
                dotOffset3 = (int) (dotOffset2 * 0.8);
                dotOffset1 = (int) (dotOffset2 / 2.5);
                invalidate();
            }
        }, new OnFinishCallback() {
            @Override
            public void onFinish() {
                animating = false;
                setCurrentShape(LoadingShape.K_TO_POINT);
            }
        });
    }

    /**
     * Runs emitShrink on a new thread and delivers its events on the main thread. Each onNext only
     * invalidates, and onCompleted clears animating and returns to O_TO_POINT, which closes the
     * loop.
     */
    private void startPointShrink() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                emitShrink(subscriber);
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        animating = false;
                        setCurrentShape(LoadingShape.O_TO_POINT);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        invalidate();
                    }
                });
    }

    /**
     * This runs on the worker thread from startPointShrink. It lowers shrink from 30 to 0 in steps
     * of 1 with a 10 ms sleep each, giving 30 emissions over about 300 ms. The clamp keeps the
     * last value at exactly 0 even if the start or step stops dividing evenly. It then holds the
     * open K for delayMs before completing, so the main thread never sleeps.
     */
    private void emitShrink(Subscriber<? super Object> subscriber) {
        shrink = 30f;
        while (shrink > 0) {
            shrink -= 1;
            if (shrink < 0) shrink = 0;
            try {
                Thread.sleep(sleepMs);
            } catch (InterruptedException ignored) {

            }
            // onNext ignores this value and draw reads the volatile field, so a frame may show a
            // later value than the one emitted.
            subscriber.onNext(shrink);
        }
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException ignored) {

        }
        subscriber.onCompleted();
    }

    /**
     * Grows the arc from 1 to 360 degrees while lifting the middle and right dots by the same
     * value over 6.5 and 7.5, then moves to POINT_TO_K.
     */
    private void startOSpin() {
        ValueAnimator animator = ValueAnimator.ofFloat(1, 360);
        animator.setInterpolator(interpolator);
        animator.setDuration(200);
        // Three reverse repeats give four 200 ms passes (up, down, up, down), 800 ms in all.
        animator.setRepeatCount(3);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!arcFinished) {
                    sweepAngle = (float) animation.getAnimatedValue();
                    dotOffsetB = sweepAngle / 7.5f;
                    dotOffsetA = sweepAngle / 6.5f;
                    if (sweepAngle >= 350) {
                        arcFinished = true;
                    }
                } else {
                    // After the latch the arc is held full, while the dots still follow the value
                    // down to about 0.15 and 0.13 pixels on the final pass.
                    sweepAngle = 360;
                    float value = (float) animation.getAnimatedValue();
                    dotOffsetB = value / 7.5f;
                    dotOffsetA = value / 6.5f;
                }
                invalidate();
            }
        });
        // The end listener is added right after start(), so it is in place before any later frame
        // can end the animator.
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the latch so the next spin begins with the arc following the value again.
                arcFinished = false;
                animating = false;
                setCurrentShape(LoadingShape.POINT_TO_K);
            }
        });
    }

    /**
     * Runs 0 to 37 over 200 ms and feeds the value to both shrink and dotOffset, so the K shrinks
     * as the left dot rises. The reverse repeat provides an update after the latch at 36, and only
     * the cancel that update triggers moves on to the next state.
     */
    private void startKMerge() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 37);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!dotsMerged) {
                    // The animated Integer is cast to int before being stored, so shrink moves in
                    // whole pixels.
                    shrink = (int) animation.getAnimatedValue();
                    dotOffset = shrink;
                    if (shrink >= 36) {
                        dotsMerged = true;
                    }
                    invalidate();
                } else {
                    animation.cancel();
                }
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears the latch, shrink and dotOffset before switching, so K_DISAPPEAR_LOADING
                // starts with the K and dots reset.
                animating = false;
                dotsMerged = false;
                shrink = 0f;
                dotOffset = 0f;
                setCurrentShape(LoadingShape.K_DISAPPEAR_LOADING);
            }
        });
    }


    /**
     * The left dot leads to 200; the middle dot rises to value / 2.5 (80) and the right dot to
     * value / 3.5 (57). After 400 ms all offsets are zeroed and the state moves to
     * POINT_MOVE_TO_RIGHT.
     */
    private void startPointLoading() {
        animateInt(0, riseHeight, duration, new OnUpdateCallback() {
            @Override
            public void onUpdate(ValueAnimator animator) {
                dotOffset1 = (Integer) animator.getAnimatedValue();
                dotOffset2 = (int) (dotOffset1 / 2.5);
                dotOffset3 = (int) (dotOffset1 / 3.5);
                invalidate();
            }
        }, new OnFinishCallback() {
            @Override
            public void onFinish() {
                animating = false;
                dotOffset1 = 0;
                dotOffset2 = 0;
                dotOffset3 = 0;
                setCurrentShape(LoadingShape.POINT_MOVE_TO_RIGHT);
            }
        });
    }

    /**
     * The dot chosen by index (1 to 3) rises to lowRiseHeight (100) and the other two to (int)(100
     * / 1.5) = 66. Any other index changes no offset but still redraws and still calls onFinish,
     * and the finish code zeros all three offsets whatever the index.
     */
    final void animateDots(final int index, final OnFinishCallback onFinish) {
        animateInt(0, lowRiseHeight, duration, new OnUpdateCallback() {
            @Override
            public void onUpdate(ValueAnimator animator) {
                switch (index) {
                    case 1:
                        dotOffset1 = (Integer) animator.getAnimatedValue();
                        dotOffset2 = (int) (dotOffset1 / 1.5);
                        dotOffset3 = (int) (dotOffset1 / 1.5);
                        break;
                    case 2:
                        dotOffset2 = (Integer) animator.getAnimatedValue();
                        dotOffset1 = (int) (dotOffset2 / 1.5);
                        dotOffset3 = (int) (dotOffset2 / 1.5);
                        break;
                    case 3:
                        dotOffset3 = (Integer) animator.getAnimatedValue();
                        dotOffset1 = (int) (dotOffset3 / 1.5);
                        dotOffset2 = (int) (dotOffset3 / 1.5);
                        break;
                }
                invalidate();
            }
        }, new OnFinishCallback() {
            @Override
            public void onFinish() {
                switch (index) {
                    case 1:
                        dotOffset1 = 0;
                        dotOffset2 = 0;
                        dotOffset3 = 0;
                        break;
                    case 2:
                        dotOffset2 = 0;
                        dotOffset1 = 0;
                        dotOffset3 = 0;
                        break;
                    case 3:
                        dotOffset3 = 0;
                        dotOffset1 = 0;
                        dotOffset2 = 0;
                        break;
                }
                if (onFinish != null) {
                    onFinish.onFinish();
                }
            }
        });

    }


    /**
     * Plays start to end and back, each leg lasting duration ms. onUpdate runs on every frame and
     * onFinish runs once after the reverse leg. Invalid input returns silently without calling
     * either callback, so a caller that has set animating stays stuck in its in-progress branch;
     * riseHeight 0 would do this.
     */
    final void animateInt(int start, int end,
                          int duration,
                          final OnUpdateCallback onUpdate,
                          final OnFinishCallback onFinish) {
        if (start < 0 || end <= 0 || duration <= 0 || onUpdate == null || onFinish == null)
            return;

        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (onUpdate != null) {
                    onUpdate.onUpdate(animation);
                }
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (onFinish != null) {
                    onFinish.onFinish();
                }
            }
        });
    }

    /**
     * One 200 ms pass from 0 to 30 with no repeat, so onAnimationEnd is what moves the state on.
     */
    private void startPointMoveRight() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 30);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveOffset = (int) animation.getAnimatedValue();
                dotOffsetX = moveOffset;
                if (rightReached) {
                    dotOffsetX = 30;
                } else {
                    if (dotOffsetX >= 29) {
                        rightReached = true;
                    }
                }
                invalidate();
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clears the latch and shift so the next run starts from 0; sweepAngle is set to
                // 360 before POINT_TO_O begins.
                rightReached = false;
                animating = false;
                sweepAngle = 360;
                dotOffsetX = 0;
                setCurrentShape(LoadingShape.POINT_TO_O);
            }
        });
    }

    /**
     * Shrinks the sweep from 360 to 0 over 300 ms. The reverse repeat ensures an update after the
     * latch at 1 degree or less, and the cancel it triggers is the only path to
     * O_POINT_MOVE_TO_CENTER.
     */
    private void startOClose() {
        ValueAnimator animator = ValueAnimator.ofFloat(360, 0);
        animator.setInterpolator(interpolator);
        animator.setDuration(300);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (!arcDone) {
                    sweepAngle = (float) animation.getAnimatedValue();
                    if (sweepAngle <= 1) {
                        arcDone = true;
                        sweepAngle = 0;
                    }
                    invalidate();
                } else {
                    sweepAngle = 0;
                    animation.cancel();
                }
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Clears arcDone so the next close, one loop later, follows the value again.
                arcDone = false;
                animating = false;
                setCurrentShape(LoadingShape.O_POINT_MOVE_TO_CENTER);
            }
        });
    }

    /**
     * Moves the dot left from 0 toward 10 over 200 ms and cancels at 8 before redrawing; the
     * cancel callback resets bounce and moves on to the next state.
     */
    private void startPointBounce() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 10);
        animator.setInterpolator(interpolator);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                bounce = (int) animation.getAnimatedValue();
                if (bounce >= 8) {
                    animation.cancel();
                    return;
                }
                invalidate();
            }
        });
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animating = false;
                bounce = 0;
                setCurrentShape(LoadingShape.O_POINT_BOUNCE_K_STOP);
            }
        });
    }

    /**
     * Lifts only the left dot to riseHeight and back over 400 ms, then moves to POINT_LOADING.
     */
    private void startDotsSettle() {
        animateInt(0, riseHeight, duration, new OnUpdateCallback() {
            @Override
            public void onUpdate(ValueAnimator animator) {
                dotOffset1 = (Integer) animator.getAnimatedValue();
                invalidate();
            }
        }, new OnFinishCallback() {
            @Override
            public void onFinish() {
                animating = false;
                dotOffset1 = 0;
                setCurrentShape(LoadingShape.POINT_LOADING);
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Without an exact size, the view takes the screen size in pixels. The center then stays at
        // the screen center set in initPaint.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(screenWidth, MeasureSpec.EXACTLY);
        } else {
            // With an exact width, the view recenters horizontally on the given size instead of
            // the screen.
            screenWidth = MeasureSpec.getSize(widthMeasureSpec);
            centerX = screenWidth / 2;
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(screenHeight, MeasureSpec.EXACTLY);
        } else {
            screenHeight = MeasureSpec.getSize(heightMeasureSpec);
            centerY = screenHeight / 2;
            // dotCenterY follows the new center so the dots stay level with the bar and circle.
            dotCenterY = centerY;
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each constant has a case in draw; the finish callbacks link them as O_TO_POINT through
     * POINT_TO_K and back, and K_TO_POINT and K_DISAPPEAR_LOADING lead to each other.
     */
    public enum LoadingShape {
        NORMAL, // 完整的 ☼
        O_TO_POINT, // 初始动画 ☼ -> 点
        O_POINT_MOVE_TO_CENTER, // 初始动画 点运动回中心
        O_POINT_BOUNCE_K_STOP, // 初始动画 点上浮 k
        K_TO_POINT, // K消失
        K_DISAPPEAR_LOADING, // K消失加载
        POINT_LOADING, // 点加载中
        POINT_MOVE_TO_RIGHT,
        POINT_TO_O,
        POINT_TO_K,
        NOLL
    }

    /**
     * 动画开始前修改当前动画状态
     */
    final void setCurrentShape(LoadingShape shape) {
        // The invalidate schedules a draw, which starts the new state's animation only if the
        // caller has already cleared animating.
        this.shape = shape;
        this.invalidate();
    }

    /* Animation callback interface */
    interface OnUpdateCallback {
        /**
         * Receives the running animator on each frame; used by animateInt.
         */
        void onUpdate(ValueAnimator animator);
    }

    interface OnFinishCallback {
        void onFinish();
    }


    /**
     * Waits 120 ms on a new thread, then on the main thread enters the loop at O_TO_POINT.
     */
    public void startLoading() {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                try {
                    Thread.sleep(120);
                } catch (InterruptedException ignored) {

                }
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // Sets shape directly without touching animating; draw starts startOClose
                        // only if animating is false at that moment.
                        shape = LoadingShape.O_TO_POINT;
                        invalidate();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {

                    }
                });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // NOLL makes draw paint nothing, because its case only breaks.
        if (shape != null) shape = LoadingShape.NOLL;
    }
}
