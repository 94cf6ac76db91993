/*
 * LinearLayout that consumes every touch event without handing it to children, since
 * dispatchTouchEvent returns true and never calls super. Key handling is left to LinearLayout
 * unchanged.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CLinearLayout extends LinearLayout{
	public CLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CLinearLayout(Context context) {
		super(context);
	}
	
	/**
	 * Skipping super here means no child view receives touches, and onTouchEvent is not reached
	 * through normal dispatch.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {  
		return true;
	}  
	  
	public boolean onTouchEvent(MotionEvent event) {  
		return true;
	}  
	  
	public boolean onKeyUp(int keyCode, KeyEvent event) {  
		return super.onKeyUp(keyCode, event);
	}  
}
