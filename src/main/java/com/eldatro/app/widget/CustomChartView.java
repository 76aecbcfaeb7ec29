package com.eldatro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Simple line chart. SetInfo gives the x-axis labels, the y-axis labels (numbers, evenly spaced
 * from the origin; the first is usually "" for the origin), one value per x label and a title.
 * The y scale runs from 0 at the origin to the number in the last y label.
 */
public class CustomChartView extends View {

	private String[] mXLabels = new String[0];
	private String[] mYLabels = new String[0];
	private int[] mValues = new int[0];
	private String mTitle = "";

	private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomChartView(Context context) {
		super(context);
		init();
	}

	public CustomChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mAxisPaint.setColor(Color.GRAY);
		mAxisPaint.setStrokeWidth(1 * density);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
		mLinePaint.setColor(Color.rgb(66, 145, 241));
		mLinePaint.setStrokeWidth(2 * density);
	}

	/**
	 * Sets what to draw and redraws: xLabels under the x axis, yLabels beside the y axis, values[i]
	 * plotted above xLabels[i], title above the chart.
	 */
	public void SetInfo(String[] xLabels, String[] yLabels, int[] values, String title) {
		mXLabels = xLabels;
		mYLabels = yLabels;
		mValues = values;
		mTitle = title;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float density = getResources().getDisplayMetrics().density;
		float textHeight = mTextPaint.descent() - mTextPaint.ascent();
		float left = getPaddingLeft() + 40 * density;
		float right = getWidth() - getPaddingRight() - 10 * density;
		float top = getPaddingTop() + textHeight * 2;
		float bottom = getHeight() - getPaddingBottom() - textHeight * 1.5f;

		canvas.drawText(mTitle, left, getPaddingTop() + textHeight, mTextPaint);
		canvas.drawLine(left, top, left, bottom, mAxisPaint);
		canvas.drawLine(left, bottom, right, bottom, mAxisPaint);

		float yStep = mYLabels.length > 1 ? (bottom - top) / (mYLabels.length - 1) : 0;
		for (int i = 0; i < mYLabels.length; i++) {
			float y = bottom - yStep * i;
			canvas.drawText(mYLabels[i], left - mTextPaint.measureText(mYLabels[i]) - 4 * density,
					y + textHeight / 3, mTextPaint);
		}

		float xStep = mXLabels.length > 1 ? (right - left) / (mXLabels.length - 1) : 0;
		for (int i = 0; i < mXLabels.length; i++) {
			float x = left + xStep * i;
			canvas.drawText(mXLabels[i], x - mTextPaint.measureText(mXLabels[i]) / 2, bottom + textHeight,
					mTextPaint);
		}

		float maxValue = mYLabels.length > 0 ? Float.parseFloat(mYLabels[mYLabels.length - 1]) : 0;
		if (maxValue <= 0) {
			return;
		}
		float prevX = 0;
		float prevY = 0;
		for (int i = 0; i < mValues.length && i < mXLabels.length; i++) {
			float x = left + xStep * i;
			float y = bottom - (bottom - top) * mValues[i] / maxValue;
			canvas.drawCircle(x, y, 3 * density, mLinePaint);
			if (i > 0) {
				canvas.drawLine(prevX, prevY, x, y, mLinePaint);
			}
			prevX = x;
			prevY = y;
		}
	}
}
