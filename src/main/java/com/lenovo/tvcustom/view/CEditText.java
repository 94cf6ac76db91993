/*
 * EditText for key-only input: touches are swallowed, Back hands focus to the parent, Enter
 * focuses the field and shows the soft keyboard, and the IME's private close command also returns
 * focus to the parent.
 */
package com.lenovo.tvcustom.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class CEditText extends EditText {
	
	/**
	 * Only the single-argument constructor sets these, and imm is looked up there once for use in
	 * onKeyUp.
	 */
	Context context;
	InputMethodManager imm;

	public CEditText(Context _context) 
	{
		super(_context);
		
		context = _context;
		imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		setImeOptions(EditorInfo.IME_ACTION_NEXT);		
	}
	
	@Override
	public boolean onPrivateIMECommand(String action, Bundle data) 
	{
		boolean result = false;
		
        // The parent must be a FrameLayout or the cast throws ClassCastException; any other
        // command is left to EditText.
        if (action.equals("com.lenovo.ime.closed.up"))  
        {
        	((FrameLayout)getParent()).requestFocus();
            result = true;
        }else
        {
        	result = super.onPrivateIMECommand(action, data);
        }
        
        return result;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		getBackground().invalidateSelf();
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			((FrameLayout)getParent()).requestFocus();
			return true;
		}
		// Returning true for Back and Enter keeps EditText's own key-up handling for them from
		// running.
		if(keyCode == KeyEvent.KEYCODE_ENTER)
		{
			this.requestFocus();
			imm.showSoftInput(this, 0);
			return true;
		}
		return super.onKeyUp(keyCode, event);	
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Touch focus and cursor placement never happen, so focus only moves by keys.
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}
}
