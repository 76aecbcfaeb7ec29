package com.eldatro.app.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Crop view: a picture that can be zoomed (pinch) and moved (drag) under a fixed square frame.
 * The frame is centred, FRAME_MARGIN_DP in from the left and right edges; outside it the picture
 * is dimmed. The picture always covers the frame. clip() returns the part of the picture inside
 * the frame, at the picture's own resolution.
 */
public class ClipImageLayout extends RelativeLayout {

	private static final int FRAME_MARGIN_DP = 20;
	private static final float MAX_SCALE = 4f;

	private final ZoomImageView mZoomImageView;
	private final BorderView mBorderView;
	private final int mFrameMargin;
	private Bitmap mBitmap;

	public ClipImageLayout(Context context) {
		this(context, null);
	}

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFrameMargin = (int) (FRAME_MARGIN_DP * getResources().getDisplayMetrics().density);
		mZoomImageView = new ZoomImageView(context);
		mBorderView = new BorderView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mBorderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The picture to crop; it starts just covering the frame, centred. */
	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mZoomImageView.setImageBitmap(bitmap);
		mZoomImageView.resetMatrix();
	}

	/**
	 * Cuts the frame's part out of the picture: the frame is mapped back through the picture's
	 * matrix to bitmap pixels. Reads only the matrix and the bitmap, so it may run off the UI
	 * thread.
	 */
	public Bitmap clip() {
		Matrix inverse = new Matrix();
		mZoomImageView.getMatrixCopy().invert(inverse);
		RectF rect = new RectF(getFrameRect());
		inverse.mapRect(rect);
		Rect src = new Rect();
		rect.round(src);
		if (!src.intersect(0, 0, mBitmap.getWidth(), mBitmap.getHeight())) {
			src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}
		return Bitmap.createBitmap(mBitmap, src.left, src.top, src.width(), src.height());
	}

	/** The square frame, in this view's coordinates. */
	private Rect getFrameRect() {
		int size = getWidth() - 2 * mFrameMargin;
		int top = (getHeight() - size) / 2;
		return new Rect(mFrameMargin, top, mFrameMargin + size, top + size);
	}

	/** Picture under the frame: pinch zoom and drag, kept covering the frame. */
	private class ZoomImageView extends ImageView {

		private final Matrix mMatrix = new Matrix();
		private float mMinScale = 1f;
		private final ScaleGestureDetector mScaleDetector;
		private final GestureDetector mGestureDetector;

		ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float scale = getScale();
					float newScale = Math.max(mMinScale, Math.min(scale * detector.getScaleFactor(), mMinScale * MAX_SCALE));
					float factor = newScale / scale;
					mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					keepFrameCovered();
					setImageMatrix(mMatrix);
					return true;
				}
			});
			mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					keepFrameCovered();
					setImageMatrix(mMatrix);
					return true;
				}
			});
		}

		Matrix getMatrixCopy() {
			return new Matrix(mMatrix);
		}

		private float getScale() {
			float[] values = new float[9];
			mMatrix.getValues(values);
			return values[Matrix.MSCALE_X];
		}

		/** Scales the picture to just cover the frame and centres it on the frame. */
		void resetMatrix() {
			if (mBitmap == null || getWidth() == 0 || getHeight() == 0) {
				return;
			}
			Rect frame = getFrameRect();
			mMinScale = Math.max((float) frame.width() / mBitmap.getWidth(),
					(float) frame.height() / mBitmap.getHeight());
			mMatrix.setScale(mMinScale, mMinScale);
			mMatrix.postTranslate(frame.centerX() - mBitmap.getWidth() * mMinScale / 2f,
					frame.centerY() - mBitmap.getHeight() * mMinScale / 2f);
			setImageMatrix(mMatrix);
		}

		/** Moves the picture back so no edge of it lies inside the frame. */
		private void keepFrameCovered() {
			RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			mMatrix.mapRect(rect);
			Rect frame = getFrameRect();
			float dx = 0;
			float dy = 0;
			if (rect.left > frame.left) {
				dx = frame.left - rect.left;
			} else if (rect.right < frame.right) {
				dx = frame.right - rect.right;
			}
			if (rect.top > frame.top) {
				dy = frame.top - rect.top;
			} else if (rect.bottom < frame.bottom) {
				dy = frame.bottom - rect.bottom;
			}
			mMatrix.postTranslate(dx, dy);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			resetMatrix();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mBitmap == null) {
				return false;
			}
			mScaleDetector.onTouchEvent(event);
			if (!mScaleDetector.isInProgress()) {
				mGestureDetector.onTouchEvent(event);
			}
			return true;
		}
	}

	/** Dims everything outside the frame and draws the frame's white border. */
	private class BorderView extends View {

		private final Paint mShadePaint = new Paint();
		private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		BorderView(Context context) {
			super(context);
			mShadePaint.setColor(Color.parseColor("#aa000000"));
			mBorderPaint.setColor(Color.WHITE);
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Rect frame = getFrameRect();
			int w = getWidth();
			int h = getHeight();
			canvas.drawRect(0, 0, w, frame.top, mShadePaint);
			canvas.drawRect(0, frame.bottom, w, h, mShadePaint);
			canvas.drawRect(0, frame.top, frame.left, frame.bottom, mShadePaint);
			canvas.drawRect(frame.right, frame.top, w, frame.bottom, mShadePaint);
			canvas.drawRect(frame, mBorderPaint);
		}
	}
}
