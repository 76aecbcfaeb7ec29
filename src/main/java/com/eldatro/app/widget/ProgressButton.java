/*
 * A CompoundButton drawn as a circular progress dial. It shows a background drawable, a disc
 * filled clockwise from the top in proportion to mProgress/mMax, a centre icon and a status word.
 * setMax and setProgress each trigger a redraw, and the result flag chooses the good or warning
 * look once progress equals max. The shown state is START at 0, SCANING in between, and GOOD or
 * WARNING at max. Only max and progress are kept through instance-state save and restore, via
 * SavedState.
 */
package com.eldatro.app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.eldatro.app.R;

public class ProgressButton extends CompoundButton {

    private Drawable mStartDrawable;
	private Drawable mGoodDrawable;
	private Drawable mWarningDrawable;
	private Drawable mShadowDrawable;

	private static final String START = "START";
	private static final String GOOD = "GOOD";
	private static final String SCANING = "SCANING";
	private static final String WARNING = "WARNING";

	/**
	 * mDrawableSize is the background's width; it serves as the measured size and as the square
	 * the text is centred in. mInnerSize is the start icon's width and sizes both the icon and the
	 * disc.
	 */
	private int mDrawableSize;
	private int mInnerSize;

	private Paint mCirclePaint;
	private Paint mProgressPaint;
	private Paint mTextPaint;

	private Rect mTempRect = new Rect();
	private Rect mInnerTempRect = new Rect();
	private RectF mTempRectF = new RectF();

	private int mMax;
	private int mProgress;

	private String mHint;

	/**
	 * setResultGood does not invalidate, so a change shows only at the next redraw, for example
	 * the one caused by setProgress.
	 */
	private boolean isResultGood;

    public ProgressButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
    	
    	mMax = 100;
    	mProgress = 0;

    	int circleColor = 0xFF33B5E5;
    	int progressColor = 0xFFffffff;

    	Resources res = getResources();
        mStartDrawable = res.getDrawable(R.drawable.progress_start);
        mStartDrawable.setCallback(this);
        mGoodDrawable = res.getDrawable(R.drawable.progress_good);
        mGoodDrawable.setCallback(this);
        mWarningDrawable = res.getDrawable(R.drawable.progress_warning);
        mWarningDrawable.setCallback(this);
        mShadowDrawable = res.getDrawable(R.drawable.progress_bg);
        mShadowDrawable.setCallback(this);
        
        // Only intrinsic widths are read, and each is used for both dimensions, so the drawables
        // are sized as squares.
        mDrawableSize = mShadowDrawable.getIntrinsicWidth();
        mInnerSize = mStartDrawable.getIntrinsicWidth();
        
        mCirclePaint = new Paint();
        mCirclePaint.setColor(circleColor);
        mCirclePaint.setAntiAlias(true);
        
        mProgressPaint = new Paint();
        mProgressPaint.setColor(progressColor);
        mProgressPaint.setAntiAlias(true);
        
        mTextPaint = new Paint();
        mTextPaint.setColor(0xFF000000);
        mTextPaint.setTextSize(30);
        mTextPaint.setAntiAlias(true);
    }

    /**
     * Gets the max.
     *
     * @return the max
     */
    public int getMax() {
    	return mMax;
    }

    /**
     * Sets the max.
     *
     * @param max the new max
     */
    public void setMax(int max) {
    	mMax = max;
    	invalidate();
    }

    /**
     * Gets the progress.
     *
     * @return the progress
     */
    public int getProgress() {
    	return mProgress;
    }

    /**
     * Sets the progress.
     *
     * @param progress the new progress
     */
    public void setProgress(int progress) {
    	mProgress = progress;
        invalidate();
    }
    
    public boolean getResultGood(){
    	return isResultGood;
    }
    
    public void setResultGood(boolean isGood){
    	this.isResultGood = isGood;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// The background width is the desired size, adjusted to the spec; for example, with a 120
    	// drawable and an AT_MOST 80 spec the view measures 80.
    	widthMeasureSpec = resolveSize(mDrawableSize, widthMeasureSpec);
    	heightMeasureSpec = resolveSize(mDrawableSize, heightMeasureSpec);
    	setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        mTempRect.set(0, 0, mDrawableSize, mDrawableSize);
        // Each rectangle is centred in the view: a 200-wide view with a 120 drawable offsets it by
        // 40.
        mTempRect.offset((getWidth() - mDrawableSize) / 2, (getHeight() - mDrawableSize) / 2);
        
        mInnerTempRect.set(0, 0, mInnerSize, mInnerSize);
        mInnerTempRect.offset((getWidth() - mInnerSize) / 2, (getHeight() - mInnerSize) / 2);

        
        // The disc is 2 pixels smaller than the icon and centred with float offsets.
        mTempRectF.set(0, 0, mInnerSize-2, mInnerSize-2);
        mTempRectF.offset((getWidth() - mTempRectF.width()) / 2, (getHeight() - mTempRectF.height()) / 2);

        mShadowDrawable.setBounds(mTempRect);
        mShadowDrawable.draw(canvas);
        // At zero progress the whole disc is white; otherwise it is blue, and the white wedge
        // below shows the progress.
        if(mProgress==0){
        	canvas.drawArc(mTempRectF, 0,360,true,mProgressPaint);
        } else {
        	canvas.drawArc(mTempRectF, 0,360,true,mCirclePaint);
        }
        
        // The sweep uses integer arithmetic starting from 12 o'clock: 25 of 100 gives 90 degrees.
        // mMax must not be 0, because the sweep divides by it.
        canvas.drawArc(mTempRectF, -90, mProgress*360/mMax, true, mProgressPaint);

        Drawable iconDrawable = null;
        if(mProgress==mMax){
        	if(isResultGood){
        		iconDrawable = mGoodDrawable;
            	iconDrawable.setBounds(mInnerTempRect);
            	iconDrawable.draw(canvas);
            } else {
            	iconDrawable =  mWarningDrawable;
            	iconDrawable.setBounds(mInnerTempRect);
            	iconDrawable.draw(canvas);
            }
        } else {
        	iconDrawable =  mStartDrawable;
        	iconDrawable.setBounds(mInnerTempRect);
        	iconDrawable.draw(canvas);
		}
        
        // Only WARNING is drawn in red; every other state uses black text.
        if(mProgress==mMax){
        	if(isResultGood){
        		mHint = GOOD;
        		mTextPaint.setColor(0xFF000000);
            } else {
            	mHint = WARNING;
            	mTextPaint.setColor(0xFFFF0000);
            } 
        } else {
        	if(mProgress==0){
        		mHint = START;
        		 mTextPaint.setColor(0xFF000000);
        	} else {
        		mHint = SCANING;
        		 mTextPaint.setColor(0xFF000000);
        	}
        }
       

        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float textWidth = mTextPaint.measureText(mHint);
        // The baseline is set so that the text's ascent-to-descent box is centred at
        // mDrawableSize/2. For example, with size 120, ascent -28 and descent 7: 60 - 7 + 17.5 =
        // 70.5. Both coordinates are measured from the view's origin, so the text lines up with
        // the circle when the view measures to the drawable size.
        float textCenterVerticalBaselineY = mDrawableSize / 2 - fm.descent + (fm.descent - fm.ascent) / 2;
        float textCenterX = (mDrawableSize - textWidth)/2;
        canvas.drawText(mHint, textCenterX, textCenterVerticalBaselineY, mTextPaint);
    }
    
	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();

		// When saving is disabled, the parent state is returned unwrapped and progress is not
		// kept.
		if (isSaveEnabled()) {
			final SavedState ss = new SavedState(superState);
			superState = ss;
			ss.mMax = mMax;
			ss.mProgress  = mProgress;

		}
		return superState;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Any state that is not a SavedState goes to the superclass unchanged, and the fields keep
		// their current values.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		} else {
			SavedState ss = (SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());

			mMax=ss.mMax;
			mProgress = ss.mProgress;
		}
	}

	public static class SavedState extends View.BaseSavedState {
		private int mMax;
		private int mProgress;

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		public SavedState(Parcelable superState) {
			super(superState);
		}

		/**
		 * Reads must follow the same order as writeToParcel: progress first, then max.
		 */
		private SavedState(Parcel in) {
			super(in);
			mProgress = in.readInt();
			mMax = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(mProgress);
			out.writeInt(mMax);
		}
	}
}
