/*
 * LinearLayout that consumes every touch, so neither it nor its children react to touch, and
 * redraws itself on each key release while leaving key handling to LinearLayout.
 */
package com.lenovo.tvcustom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CLinearLayout extends LinearLayout {

	public CLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CLinearLayout(Context context) {
		super(context);
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Returning true here also stops dispatch to child views.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		invalidate();
		return super.onKeyUp(keyCode, event);
	}
}
