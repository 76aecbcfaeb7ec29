/*
 * Draws a one-line progress bar sized in dp and sp from the screen density. setMax and setProgress
 * store the range and the value, then invalidate. onDraw derives the percentage label and puts its
 * left edge at the reached fraction of the width the label leaves free. It then fills the space on
 * each side with the two bars. onMeasure asks for the taller of the text line and the bars, and
 * takes its width from the parent.
 */
package com.eldatro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written at the end of the reached part:
 * reached bar, "NN%", then the unreached bar. Progress runs from 0 to max (default 100).
 */
public class NumberProgressBar extends View {

	private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
	private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);

	private int mMax = 100;
	private int mProgress = 0;

	private final Paint mReachedPaint;
	private final Paint mUnreachedPaint;
	private final Paint mTextPaint;
	private final float mReachedBarHeight;
	private final float mUnreachedBarHeight;
	private final float mTextOffset;

	private OnProgressBarListener mListener;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = getResources().getDisplayMetrics().density;
		float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
		// Bar heights and the bar-to-label gap are 1.5, 1 and 3 dp in pixels; the text size uses
		// scaledDensity so it follows the font scale.
		mReachedBarHeight = 1.5f * density;
		mUnreachedBarHeight = 1.0f * density;
		mTextOffset = 3.0f * density;

		mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mReachedPaint.setColor(REACHED_COLOR);
		mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mUnreachedPaint.setColor(UNREACHED_COLOR);
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(REACHED_COLOR);
		mTextPaint.setTextSize(10 * scaledDensity);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int textHeight = (int) (mTextPaint.descent() - mTextPaint.ascent());
		int desiredHeight = getPaddingTop() + getPaddingBottom()
				+ Math.max(textHeight, (int) Math.max(mReachedBarHeight, mUnreachedBarHeight));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Truncated toward zero: progress 37 of max 200 gives 18.5, shown as 18%.
		String text = (int) (getProgress() * 100f / getMax()) + "%";
		float textWidth = mTextPaint.measureText(text);
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2f;
		float barWidth = right - left;

		float reachedEnd = left;
		if (getProgress() > 0) {
			// Only the width the label leaves free is scaled. With a 300 px bar, a 30 px label and
			// progress 50 of 100, the label starts at left + 135, and at full progress it ends at
			// the right padding.
			reachedEnd = left + (barWidth - textWidth) * getProgress() / getMax();
			canvas.drawRect(left, centerY - mReachedBarHeight / 2f, reachedEnd - mTextOffset,
					centerY + mReachedBarHeight / 2f, mReachedPaint);
		}

		float textStart = reachedEnd;
		// Shifting the baseline by half of ascent plus descent centres the glyphs on centerY.
		canvas.drawText(text, textStart, centerY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f,
				mTextPaint);

		float unreachedStart = textStart + textWidth + mTextOffset;
		// At full progress this start is past right, so no grey bar is drawn.
		if (unreachedStart < right) {
			canvas.drawRect(unreachedStart, centerY - mUnreachedBarHeight / 2f, right,
					centerY + mUnreachedBarHeight / 2f, mUnreachedPaint);
		}
	}

	public int getMax() {
		return mMax;
	}

	public void setMax(int max) {
		// Non-positive values are ignored, so onDraw's divisor stays above zero.
		if (max > 0) {
			mMax = max;
			invalidate();
		}
	}

	public int getProgress() {
		return mProgress;
	}

	/** Sets the progress (clamped to max) and tells the OnProgressBarListener. */
	public void setProgress(int progress) {
		// Negative input becomes 0. The listener hears the clamped value on every call, even when
		// nothing changed.
		mProgress = Math.max(0, Math.min(progress, getMax()));
		invalidate();
		if (mListener != null) {
			mListener.onProgressChange(getProgress(), getMax());
		}
	}

	public void setOnProgressBarListener(OnProgressBarListener listener) {
		mListener = listener;
	}
}
