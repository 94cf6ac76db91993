/*
 * EditText driven only by keys and input-method commands. Touches are swallowed. Back, or a
 * private "closed" command from the input method, moves focus to the parent FrameLayout. Enter
 * takes focus back and shows the soft keyboard.
 */
package com.lenovo.leos.push;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

public class CEditText extends EditText {
	Context context;
	InputMethodManager imm;

	public CEditText(Context context) {
		super(context);
		this.context = context;
		// Kept so that the Enter handler in onKeyUp can show the soft keyboard.
		imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		setImeOptions(EditorInfo.IME_ACTION_NEXT);
	}
 /* 软键盘关闭后，输入法发送私有命令，焦点交给父布局；
  * 按enter后，直接调用showSoftInput(this, 0)弹出软键盘*/
	@Override
	public boolean onPrivateIMECommand(String action, Bundle data){
		// Only this one private command is handled; any other goes to EditText's default handling.
		if (action.equals("com.lenovo.ime.closed.up")) {
			// Requires the parent to be a FrameLayout, otherwise the cast throws
			// ClassCastException.
			FrameLayout fl = (FrameLayout) getParent();
			fl.requestFocus();
	        return true;
		} else {
			return super.onPrivateIMECommand(action, data);
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {  
		// Repaints the background drawable on every key release, before the key is examined.
		getBackground().invalidateSelf();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FrameLayout fl = (FrameLayout) getParent();
			fl.requestFocus();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			// Focus is taken first so that showSoftInput targets this view as the focused one.
			requestFocus();  
			imm.showSoftInput(this, 0);
	        return true;
		} else {
            return super.onKeyUp(keyCode, event);
        }
	          
	}  

	public boolean dispatchTouchEvent(MotionEvent ev) {  
		return true;
	}
	  
	public boolean onTouchEvent(MotionEvent event) {  
		return true;
	}
}
