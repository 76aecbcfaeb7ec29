/*
 * Draws a filled pie in two colours: the fraction given to setUsedPercentage in usedColor and the
 * remainder in restColor. Callers set the colours and the fraction, then call show to request a
 * redraw. Until a fraction is set, usedPercentage holds -1 and onDraw paints nothing. The pie's
 * diameter is the view's width, and it is anchored at the view's top-left corner.
 */
package com.eldatro.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PieView extends View {
	private Paint mPaint;
	private float sweepAngle;
	private float startAngle;
	/**
	 * -1 means "not set yet", and onDraw skips all drawing while it holds; other values are
	 * treated as a fraction from 0 to 1.
	 */
	private float usedPercentage = -1;
	private Canvas canvas = new Canvas();
	private int usedColor;
	private int restColor;

	public PieView(Context context) {
		super(context);
	}

	public PieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public void setColor(int usedColor, int restColor){
		this.usedColor = usedColor;
		this.restColor = restColor;
	}

	public void setUsedPercentage(float usedPercentage){
		this.usedPercentage = usedPercentage;
	}

	public void show(){
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(usedPercentage != -1){
			// Centre and radius both come from the width only, so a 200-wide view gets the oval
			// (0,0,200,200) whatever its height.
			int centre = getWidth()/2;
			int radius = getWidth()/2;

			mPaint = new Paint();
			mPaint.setStrokeWidth(radius);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			RectF oval = new RectF(centre-radius,centre-radius,centre+radius,centre+radius);

			// the used part ends at the bottom (90 degrees), the rest starts there
			mPaint.setColor(usedColor);
			// Example: a fraction of 0.25 gives a sweep of 90 and a start of 0, so the used wedge
			// runs clockwise from 3 o'clock; the rest then sweeps 270 degrees from 90.
			sweepAngle = 360*usedPercentage;
			startAngle = 90 - sweepAngle;
			canvas.drawArc(oval, startAngle, sweepAngle, true, mPaint);

			startAngle = 90;
			sweepAngle = 360*(1-usedPercentage);
			mPaint.setColor(restColor);
			canvas.drawArc(oval, startAngle, sweepAngle, true, mPaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
