/*
 * Button that consumes every touch without acting on it and redraws its background on each key
 * release, so only keys, such as a remote control's, can use it.
 */
package com.lenovo.tvcustom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

public class CButton extends Button {

	public CButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CButton(Context context) {
		super(context);
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Returning true without calling super keeps touches from reaching onTouchEvent or click
		// handling.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		getBackground().invalidateSelf();
		return super.onKeyUp(keyCode, event);
	}
}
