package com.eldatro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb: green track and thumb on the right
 * when checked, grey track and thumb on the left when not. A tap toggles it (CompoundButton's
 * own click handling) and fires the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

	private static final int ON_COLOR = Color.rgb(76, 217, 100);
	private static final int OFF_COLOR = Color.rgb(204, 204, 204);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrackRect = new RectF();
	private final int mDefaultWidth;
	private final int mDefaultHeight;
	private OnCheckedChangeListener mListener;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mDefaultWidth = (int) (50 * density);
		mDefaultHeight = (int) (30 * density);
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(mDefaultWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(mDefaultHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float right = getWidth() - getPaddingRight();
		float bottom = getHeight() - getPaddingBottom();
		float height = bottom - top;
		float radius = height / 2f;

		mTrackRect.set(left, top, right, bottom);
		mPaint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

		float inset = 2 * getResources().getDisplayMetrics().density;
		float thumbRadius = radius - inset;
		float thumbCenterX = isChecked() ? right - radius : left + radius;
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(thumbCenterX, top + radius, thumbRadius, mPaint);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
		super.setOnCheckedChangeListener(listener);
	}

	/**
	 * Sets the state at once without calling the OnCheckedChangeListener, for showing a state read
	 * from the device.
	 */
	public void setCheckedImmediatelyNoEvent(boolean checked) {
		super.setOnCheckedChangeListener(null);
		setChecked(checked);
		super.setOnCheckedChangeListener(mListener);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}
}
