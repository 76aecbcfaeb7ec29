package com.eldatro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Clickable image for non-rectangular buttons: a touch that starts on a transparent pixel of the
 * image is not taken, so it reaches the views underneath (for example a neighbouring button whose
 * shape fills that corner).
 */
public class IrregularImageButton extends ImageView {

	public IrregularImageButton(Context context) {
		super(context);
		setClickable(true);
	}

	public IrregularImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public IrregularImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isTransparentAt(event.getX(), event.getY())) {
			return false;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Maps the view point into the drawable's bitmap through the padding and the image matrix.
	 * Points outside the image count as transparent; a drawable that is not a bitmap counts as
	 * opaque.
	 */
	private boolean isTransparentAt(float x, float y) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return false;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		Matrix inverse = new Matrix();
		getImageMatrix().invert(inverse);
		float[] point = { x - getPaddingLeft(), y - getPaddingTop() };
		inverse.mapPoints(point);
		// drawable bounds -> bitmap pixels (FIT_XY stretches the bounds instead of using the matrix,
		// and the bitmap may be scaled for the screen density)
		Rect bounds = drawable.getBounds();
		int px = (int) ((point[0] - bounds.left) * bitmap.getWidth() / bounds.width());
		int py = (int) ((point[1] - bounds.top) * bitmap.getHeight() / bounds.height());
		if (px < 0 || py < 0 || px >= bitmap.getWidth() || py >= bitmap.getHeight()) {
			return true;
		}
		return Color.alpha(bitmap.getPixel(px, py)) == 0;
	}
}
