/*
 * Draws a wrapping wheel of text rows and turns touch input into a scroll offset that is then
 * snapped to a whole row. The GestureDetector callbacks add drag distances to totalScrollY or
 * start snapTo from a fling. onTouchEvent starts snapTo on release when no snap is running. snapTo
 * animates totalScrollY to a multiple of itemHeight and, unless cancelled, folds that row count
 * into initPosition, zeroes the offset and calls the listener. onDraw and getSelectedItem both
 * read initPosition plus totalScrollY and pass each index through wrap, so any integer lands
 * inside the list.
 */
package com.brinotia.pickerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：循环滚动的选择轮，显示若干行文字，中间一行为选中项
 * <br/>
 * The wheel wraps around: scrolling past the last item continues with the first. After a drag or
 * fling it snaps to the nearest row and reports that row's index to the LoopScrollListener.
 */
public class LoopView extends View {

    /** Rows shown at once; the middle one is the selected row. */
    private static final int VISIBLE_ITEMS = 7;
    /** Share of the fling velocity (px/s) added to the scroll before snapping. */
    private static final float FLING_FACTOR = 0.2f;
    /**
     * Snap animation length in milliseconds.
     */
    private static final long SNAP_DURATION = 300;

    /**
     * Kept by reference in setDataList, so later changes to the caller's list appear on the next
     * draw.
     */
    private List<String> dataList = new ArrayList<>();
    private LoopScrollListener loopListener;

    /**
     * Index shown in the middle row at zero offset; each completed snap stores the newly selected
     * index here.
     */
    private int initPosition = 0;
    /** Pixels scrolled since initPosition was set; positive moves towards later items. */
    private float totalScrollY = 0;
    /**
     * Null until the first snap. A new touch or a new snap cancels it before replacing it.
     */
    private ValueAnimator snapAnimator;

    private final Paint centerPaint;
    private final Paint outerPaint;
    private final Paint dividerPaint;
    /**
     * Twice the text size, so at a scaledDensity of 2 the text is 36 px and each row is 72 px.
     */
    private final float itemHeight;
    private final GestureDetector gestureDetector;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        float textSize = 18 * scaledDensity;
        itemHeight = textSize * 2;

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setColor(Color.parseColor("#313131"));
        centerPaint.setTextSize(textSize);
        centerPaint.setTextAlign(Paint.Align.CENTER);

        outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(Color.parseColor("#afafaf"));
        outerPaint.setTextSize(textSize * 0.85f);
        outerPaint.setTextAlign(Paint.Align.CENTER);

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(Color.parseColor("#d5d5d5"));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running snap so the finger takes over from the current offset; the
                // cancelled snap neither folds its offset nor reports.
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is the previous y minus the current y, so moving the finger up gives a
                // positive value and scrolls towards later items.
                totalScrollY += distanceY;
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // An upward fling has a negative velocityY, so subtracting pushes further forward:
                // at -2000 px/s the target moves 400 px, about 5.6 rows of 72 px, which snapTo
                // rounds to 6.
                snapTo(totalScrollY - velocityY * FLING_FACTOR);
                return true;
            }
        });
    }

    public void setLoopListener(LoopScrollListener loopListener) {
        this.loopListener = loopListener;
    }

    public void setDataList(ArrayList<String> list) {
        this.dataList = list;
        invalidate();
    }

    /**
     * Shows the item at this index in the middle row; a negative index shows the first item.
     */
    public void setInitPosition(int initPosition) {
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        // Only negative values are clamped; an index at or past the list size is later reduced by
        // wrap.
        this.initPosition = initPosition < 0 ? 0 : initPosition;
        this.totalScrollY = 0;
        invalidate();
    }

    /**
     * The index of the item in the middle row.
     */
    private int getSelectedItem() {
        // With initPosition 3, totalScrollY 100 and 72 px rows, 100/72 = 1.39 rounds to 1, giving
        // wrap(4).
        return wrap(initPosition + Math.round(totalScrollY / itemHeight));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Seven rows tall; resolveSize lets an exact or at-most parent spec override this.
        int height = (int) (itemHeight * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        // Masking strips the pointer index so multi-touch up events still compare equal to
        // ACTION_UP.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A drag that ends without a fling still has to settle on a row.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && (snapAnimator == null || !snapAnimator.isStarted())) {
            // The gesture detector has already handled this event, so a fling on the same up has
            // started a snap and this branch is skipped.
            snapTo(totalScrollY);
        }
        return handled || super.onTouchEvent(event);
    }

    /**
     * Animates to the row nearest the given scroll offset, then reports the selected index.
     */
    private void snapTo(float scrollY) {
        // Rounds to the nearest row boundary: a scrollY of 100 with 72 px rows gives round(1.39) =
        // 1, so the target is 72.
        float target = Math.round(scrollY / itemHeight) * itemHeight;
        if (snapAnimator != null) {
            snapAnimator.cancel();
        }
        // Starts from the current offset, so a snap that begins mid-drag does not jump.
        snapAnimator = ValueAnimator.ofFloat(totalScrollY, target);
        snapAnimator.setDuration(SNAP_DURATION);
        snapAnimator.setInterpolator(new DecelerateInterpolator());
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                totalScrollY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.addListener(new AnimatorListenerAdapter() {
            // Android calls onAnimationEnd after onAnimationCancel as well, so this flag keeps a
            // cancelled snap from folding its offset or reporting.
            private boolean cancelled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // The offset is folded back into initPosition so it never grows without bound.
                initPosition = getSelectedItem();
                // initPosition now holds the selected index, so zeroing the offset leaves the
                // drawn rows unchanged.
                totalScrollY = 0;
                invalidate();
                if (loopListener != null) {
                    // The reported index is already wrapped into the range 0 to size minus 1.
                    loopListener.onItemSelect(initPosition);
                }
            }
        });
        snapAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for a null or empty list, which also keeps the modulo in wrap away from
        // size zero.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // floor rather than a cast keeps offset in [0, itemHeight) for negative scrolls: -100 with
        // 72 px rows gives steps -2 and offset 44.
        int steps = (int) Math.floor(totalScrollY / itemHeight);
        float offset = totalScrollY - steps * itemHeight;
        int half = VISIBLE_ITEMS / 2;

        // One extra row beyond each visible edge, nine rows in all, so rows sliding in while
        // scrolling are already drawn.
        for (int k = -half - 1; k <= half + 1; k++) {
            float rowCenter = centerY + k * itemHeight - offset;
            String text = dataList.get(wrap(initPosition + steps + k));
            // Only the row whose centre lies within half a row of the view's middle uses the
            // larger, darker paint.
            Paint paint = Math.abs(rowCenter - centerY) < itemHeight / 2 ? centerPaint : outerPaint;
            // Baseline that centres the text vertically on the row.
            float baseline = rowCenter - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, centerX, baseline, paint);
        }

        // The two dividers frame the middle row, one row height apart.
        float topLine = centerY - itemHeight / 2;
        float bottomLine = centerY + itemHeight / 2;
        canvas.drawLine(0, topLine, getWidth(), topLine, dividerPaint);
        canvas.drawLine(0, bottomLine, getWidth(), bottomLine, dividerPaint);
    }

    private int wrap(int index) {
        int size = dataList.size();
        if (size == 0) {
            return 0;
        }
        // Adding size before the second modulo maps negatives into range: -1 with size 12 gives
        // (-1 + 12) % 12 = 11.
        return ((index % size) + size) % size;
    }
}
