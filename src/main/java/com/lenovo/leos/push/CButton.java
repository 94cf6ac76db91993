/*
 * Button that consumes every touch itself: both touch handlers return true without calling the
 * superclass, so taps never reach normal click handling. Key events still go through Button.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

public class CButton extends Button{
	public CButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public CButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CButton(Context context) {
		super(context);
	}
	
	/**
	 * Returning true without calling super stops the event here, so no child view or touch
	 * listener sees it.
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
