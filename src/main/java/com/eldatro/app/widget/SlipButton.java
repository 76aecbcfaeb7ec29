/*
 * A sliding on/off switch drawn from bitmaps: an on or off background plus a knob placed at a
 * horizontal position. The view is its own OnTouchListener. A touch down inside the background
 * starts a slide, a move tracks the finger, and an up or cancel settles on on or off by which half
 * the finger is in. The listener is notified only when the state actually changed. onDraw reads
 * the same fields to draw either the dragged knob or the knob at rest. setCheck changes the state
 * without notifying, and when the switch is disabled, touches are consumed but ignored.
 */
package com.eldatro.app.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.eldatro.app.R;

public class SlipButton extends View implements View.OnTouchListener {  
    //为该滑动开关控件设置监听事件  
    public interface OnChangedListener {  
        abstract void OnChanged(SlipButton slipbutton, boolean isChecked);  
    }  
  
    /**
     * btnSplitOn and btnSplitOff are decoded from the same resource, so both states draw the same
     * knob image.
     */
    private Bitmap bgOn, bgOff, btnSplitOn, btnSplitOff;  
    /**
     * Resting knob positions: flush left at x 0, or flush with the right edge of the wider
     * background.
     */
    private Rect btnSplitLeft, btnSplitRight;  
    private boolean bNowChoose = false;  
    /**
     * true only between a touch down inside the background and the next up or cancel; while it is
     * set, onDraw places the knob from fNowX instead of the resting rectangles.
     */
    private boolean bOnSlip = false;  
    private float fNowX, fDownX;  
    private OnChangedListener listener;  
    private Matrix matrix = new Matrix();  
    private Paint paint;  
    /**
     * Set by SetOnChangedListener, and checked before each callback so that an unregistered
     * listener is never called.
     */
    private boolean islistenerOn = false;  
    private int measureWidth;  
    private int measureHeight;  
    private boolean isEnable = true;  
  
    public SlipButton(Context context, AttributeSet attrs, int defStyle) {  
        super(context, attrs, defStyle);  
        init();            
    }  
  
    public SlipButton(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init();  
    }  
  
    public SlipButton(Context context) {  
        super(context);  
        init();  
    }  
  
    private void init() {  
        paint = new Paint();  
        bgOn = BitmapFactory.decodeResource(getResources(),  
                R.drawable.bg_slide_open_button);  
        bgOff = BitmapFactory.decodeResource(getResources(),  
                R.drawable.bg_slide_close_button);  
        // The natural size is the larger of the two backgrounds in each dimension.
        measureWidth = Math.max(bgOn.getWidth(), bgOff.getWidth());  
        measureHeight = Math.max(bgOn.getHeight(), bgOff.getHeight());  
       
          
        btnSplitOff = BitmapFactory.decodeResource(this.getResources(),  
                R.drawable.icon_slide_button_switch);  
        btnSplitOn = BitmapFactory.decodeResource(this.getResources(),  
                R.drawable.icon_slide_button_switch);  
        btnSplitLeft = new Rect(0, 0, btnSplitOn.getWidth(),  
                btnSplitOn.getHeight());  
        btnSplitRight = new Rect(measureWidth - btnSplitOff.getWidth(), 0,  
                measureWidth, btnSplitOff.getHeight());  
        this.setOnTouchListener(this);  
    }  
  
    @Override  
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
         float x;  
         
        if (bOnSlip) {  
            // While dragging, the background flips at half width: with a 100-wide background, a
            // finger below 50 shows the off image.
            if (fNowX < (bgOn.getWidth() / 2)) {  
                canvas.drawBitmap(bgOff, matrix, paint);
            }else {  
                canvas.drawBitmap(bgOn, matrix, paint); 
            }
            // The knob is centred under the finger: with a 40-wide knob, a finger at 70 gives x
            // 50, which the clamp below limits to 100 - 40 = 60.
            if (fNowX >= bgOn.getWidth()) {  
                x = bgOn.getWidth() - btnSplitOff.getWidth() / 2;
            }else if(fNowX < 0){
            	x = 0;
            }else{
            	x = fNowX - btnSplitOff.getWidth() / 2;
            }
        }else { 
            if (bNowChoose) {  
                x = btnSplitRight.left;  
                canvas.drawBitmap(bgOn, matrix, paint);
            } else {  
                x = btnSplitLeft.left;  
                canvas.drawBitmap(bgOff, matrix, paint);
            } 
        }  
          
        // This clamp keeps the knob between 0 and the background width minus the knob width,
        // whichever branch set x.
        if (x < 0)  
            x = 0;    
        else if (x > bgOn.getWidth() - btnSplitOff.getWidth()) { 
            x = bgOn.getWidth() - btnSplitOff.getWidth();  
        }
        if (bNowChoose) {  
            canvas.drawBitmap(btnSplitOn, x, 0, paint);  
        } else {  
            canvas.drawBitmap(btnSplitOff, x, 0, paint);  
        }  
    }  
  
    public boolean onTouch(View v, MotionEvent event) {  
    	// A disabled switch still returns true, consuming the event without any state change or
    	// redraw.
    	if (isEnable) {
    		switch (event.getAction()) {  
	        case MotionEvent.ACTION_MOVE:  
	            fNowX = event.getX();  
	            break;  
	        case MotionEvent.ACTION_DOWN:  
	            // A touch down beyond the background's width or height returns false, so no slide
	            // starts for that gesture.
	            if (event.getX() > bgOn.getWidth()  
	                    || event.getY() > bgOn.getHeight())  
	                return false;  
	            bOnSlip = true;  
	            fDownX = event.getX();  
	            fNowX = fDownX;  
	            break;  
	        case MotionEvent.ACTION_CANCEL:  
	            bOnSlip = false;  
	            boolean choose = bNowChoose;  
	            // Cancel decides from the last tracked fNowX, while up decides from the release
	            // point; for example, releasing at 60 on a 100-wide background switches on.
	            if (fNowX >= (bgOn.getWidth() / 2)) {  
	                fNowX = bgOn.getWidth() - btnSplitOff.getWidth() / 2;  
	                bNowChoose = true;
	            }else {  
	                fNowX -= (btnSplitOff.getWidth() / 2); 
	                bNowChoose = false;
	            }  
	            // The callback fires only when the settled state differs from the state before the
	            // gesture.
	            if (islistenerOn && choose != bNowChoose) { 
	                listener.OnChanged(SlipButton.this, bNowChoose);  
	            } 
	            break;  
	        case MotionEvent.ACTION_UP:  
	            bOnSlip = false;  
	            boolean LastChoose = bNowChoose;  
	            if (event.getX() >= (bgOn.getWidth() / 2)) { 
	                fNowX = bgOn.getWidth() - btnSplitOff.getWidth() / 2;  
	                bNowChoose = true;
	            }else {  
	                fNowX -= (btnSplitOff.getWidth() / 2); 
	                bNowChoose = false;  
	            }  
	            if (islistenerOn && LastChoose != bNowChoose) { 
	                listener.OnChanged(SlipButton.this, bNowChoose);  
	            }  
	            break;  
	        default:  
	            break;  
    		}  
            invalidate();  
    	} 
        return true;  
    }  
  
    /**
     * Registering a listener switches callbacks on; a later call replaces the earlier listener.
     */
    public void SetOnChangedListener(OnChangedListener l) {  
        this.islistenerOn = true;  
        listener = l;  
    }  
  
    /**
     * Unlike a finished gesture, this does not notify the listener.
     */
    public void setCheck(boolean isChecked) {  
        bNowChoose = isChecked;  
        invalidate();  
    }  
      
    public boolean getCheckStatus() { 
    	return bNowChoose; 
    }
    
    public void setSlipButtonEnable(boolean isEnable) {
    	this.isEnable = isEnable;
    }
    
    public boolean getSlipButtonEnable() {
    	return isEnable;
    }
    
    @Override  
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
        // The natural size starts as the larger bitmap size; EXACTLY uses the spec's size, while
        // AT_MOST takes the smaller of the two, so a natural width of 80 under AT_MOST 50 measures
        // 50.
        int width = measureWidth;  
        int height = measureHeight;  
        int widthspecMode = MeasureSpec.getMode(widthMeasureSpec);  
        int widthspecSize = MeasureSpec.getSize(widthMeasureSpec);  
        int heightspecMode = MeasureSpec.getMode(heightMeasureSpec);  
        int heightspecSize = MeasureSpec.getSize(heightMeasureSpec);  
        // In UNSPECIFIED mode the dimension is the natural size.
        if (widthspecMode == MeasureSpec.EXACTLY) {  
            width = widthspecSize;  
        } else if (widthspecMode == MeasureSpec.AT_MOST) {  
            width = Math.min(measureWidth, widthspecSize);  
        }  
        if (heightspecMode == MeasureSpec.EXACTLY) {  
            height = heightspecSize;  
        } else if (heightspecMode == MeasureSpec.AT_MOST) {  
            height = Math.min(measureHeight, heightspecSize);  
        }  
        setMeasuredDimension(width, height);  
    }  
}
