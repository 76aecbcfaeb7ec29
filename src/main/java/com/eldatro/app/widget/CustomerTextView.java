/*
 * A TextView whose text is drawn rotated about the view's centre by a whole number of degrees,
 * read from the first CustomerTextView styleable attribute and defaulting to 0.
 */
package com.eldatro.app.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eldatro.app.R;

public class CustomerTextView extends TextView {
	private int offset;

    public CustomerTextView(Context context, AttributeSet attributeset) {  
        super(context, attributeset);  
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.CustomerTextView);
        // Index 0 is the first entry of the styleable array, and a missing attribute means no
        // rotation. The TypedArray is recycled once the value has been read.
        offset = typedarray.getInteger(0, 0);
        typedarray.recycle();
    }  
    
    @Override  
    protected void onDraw(Canvas canvas) {
    	// The rotation must come before super.onDraw so that the text is painted onto the already
    	// rotated canvas.
    	canvas.rotate(offset, this.getMeasuredWidth() / 2, this.getMeasuredHeight() / 2);  
        super.onDraw(canvas);  
    }
}
