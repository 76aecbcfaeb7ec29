/*
 * Splits its height into 27 equal slots, one per LETTERS entry, and maps a touch's y to a slot
 * index. mChoose holds the touched slot, or -1 when none is touched. onTouchEvent updates it, the
 * listener and the dialog only when the index changes. onDraw paints that slot in the highlight
 * colour.
 */
package com.eldatro.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical letter index A-Z and "#". Touching or sliding over it reports the letter under the
 * finger to the OnTouchingLetterChangedListener (once per change of letter) and shows that letter
 * in the TextView given with setTextView until the finger lifts.
 */
public class SortSideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener mListener;
	private TextView mTextDialog;
	private int mChoose = -1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SortSideBar(Context context) {
		super(context);
	}

	public SortSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SortSideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The TextView that shows the touched letter in large type. */
	public void setTextView(TextView textDialog) {
		mTextDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Integer division, so up to 26 leftover pixels at the bottom stay empty; text is 80% of a
		// slot, capped at 12sp.
		int singleHeight = getHeight() / LETTERS.length;
		mPaint.setTextSize(Math.min(singleHeight * 0.8f, 12 * getResources().getDisplayMetrics().scaledDensity));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? Color.rgb(51, 153, 255) : Color.rgb(102, 102, 102));
			float x = width / 2f - mPaint.measureText(LETTERS[i]) / 2f;
			// The baseline sits at the bottom of slot i.
			float y = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], x, y, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The slot comes from the touch's fraction of the height: y = 100 on a 540 px bar gives
		// 100/540*27 = 5, which is "F".
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			// Touches above or below the view give indices outside 0..26 and are ignored.
			if (c != mChoose && c >= 0 && c < LETTERS.length) {
				if (mListener != null) {
					mListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				mChoose = c;
				invalidate();
			}
			break;
		}
		// Returns true on every event, so the view keeps receiving the moves and the final up of
		// the gesture.
		return true;
	}
}
