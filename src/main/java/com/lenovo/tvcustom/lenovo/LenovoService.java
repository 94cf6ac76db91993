/*
 * Handles account sign-in for the TV app: direct login and logout, fetching a service token either
 * at once or after a login dialog, and building and wiring that dialog. getStData stores the
 * caller's OnAuthenListener in a static field and, when the status check reports no login, asks
 * the hosting Activity to show dialog LENOVO_DIALOG. setLenovoDialog and the helpers after it find
 * views by the fixed integer IDs assigned in createLenovoDialogView, so they only work on a dialog
 * whose content is that view. The login button runs preCheck on the UI thread, then loginLenovo on
 * a worker thread. loginLenovo either reports success through the stored listener or passes the
 * error code to showError.
 */
package com.lenovo.tvcustom.lenovo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lenovo.leos.push.PsAuthenServiceL;
import com.lenovo.leos.push.PsDeviceMacAddrInterface;
import com.lenovo.leos.push.PsUserServerToolkitL;
import com.lenovo.tvcustom.data.TVUserData;
import com.lenovo.tvcustom.utils.CommUtils;
import com.lenovo.tvcustom.view.CButton;
import com.lenovo.tvcustom.view.CEditText;
import com.lenovo.tvcustom.view.CFrameLayout;
import com.lenovo.tvcustom.view.CLinearLayout;
import com.lenovo.tvcustom.vod.VODService;
import com.lenovo.tvcustom.weibo.WeiboService;

public class LenovoService {
    /**
     * Listener shared by both getStData overloads, the dialog click and cancel handlers, and
     * loginLenovo. Each getStData call replaces it, so dialog results go to whichever caller asked
     * most recently.
     */
    private static OnAuthenListener lenovoCallback = null;
    /**
     * Realm id saved by getStData only on the dialog path. loginLenovo later passes it to
     * loginUserST, so it holds the value from the last dialog request and stays empty until the
     * first one.
     */
    private static String dialogRid = "";
    
    
    public static final String LENOVOTAG = "LenovoService";
    /**
     * Dialog id passed to removeDialog and showDialog. The hosting Activity's dialog creation has
     * to recognise this value.
     */
    public static final int    LENOVO_DIALOG = 100;
    
    /**
     * IDs from 1000 to 1010 are set with setId in createLenovoDialogView. They are read back with
     * findViewById in setLenovoDialog, preCheck, loginLenovo and showError, and used as focus
     * targets, so they must stay distinct inside the dialog.
     */
    private static final int LoginBtnID = 1000;
    private static final int RegisterBtnID = 1001;
    private static final int ForgetPWDLayoutID = 1002;
    private static final int UsernameLayoutID = 1003;
    private static final int UsernameEditID = 1004;   
    private static final int PasswordLayoutID = 1005;
    private static final int PasswordEditID = 1006;
    private static final int UsernameErrorImageID = 1007;
    private static final int UsernameErrorTextID = 1008;
    private static final int PasswordErrorImageID = 1009;
    private static final int PasswordErrorTextID = 1010;

    /**
     * Shorthands for the layout size constants used throughout the dialog builder.
     */
    private static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    private static final int MP = LinearLayout.LayoutParams.MATCH_PARENT;
        
    
    /**
     * Stores the username of the last successful login. createLenovoDialogView prefills the
     * username field from getLenovoUserCache.
     */
    private static void setLenovoUserCache(Context context, String username) {
    	TVUserData.setValue(context, "Lenovo", "UserName", username);
    }
    
    public static String getLenovoUserCache(Context context) {
    	return TVUserData.getValue(context,"Lenovo", "UserName");
    }
    
    /**
     * Runs on the caller's thread. When there is no network it returns "USS-0-1" without calling
     * the toolkit. Otherwise it returns the loginUserST result unchanged, and the caller tells
     * success from failure by the "USS" prefix.
     */
    public static String loginUser(Context mContext, String username, String passwd, PsDeviceMacAddrInterface pdmai){
    	String ret = "";
    	if (!CommUtils.checkNetwork(mContext)) {
    		Log.i(LENOVOTAG, "loginUser(): Network is null or unavailable");
			ret = "USS-0-1";
			return ret;
        }
    	
        ret = PsUserServerToolkitL.loginUserST(mContext, "appstore.lps.lenovo.com", username, passwd, pdmai);
        // Only the first three characters are compared, ignoring case. For example, "USS-0101"
        // counts as a failure and is returned as is, while any other string counts as success.
        if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
        	Log.i(LENOVOTAG, "loginUser(): login failed with error code " + ret);
        } else {
			Log.i(LENOVOTAG, "loginUser(): login success");
			// On success the steps run in this order: cache the username, call
			// WeiboService.checkBind, then broadcast the login action. loginLenovo repeats the
			// same sequence after a dialog login.
			setLenovoUserCache(mContext, username);
			WeiboService.checkBind(mContext);
			Intent intent = new Intent("android.intent.action.lenovouser.login");
			mContext.sendBroadcast(intent);
			Log.i(LENOVOTAG, "send broadcast for login");
        }
        return ret;
    }
    
    /**
     * Returns whatever PsUserServerToolkitL.logout returns.
     */
    public static int logout(Context mContext){
    	PsAuthenServiceL.getUserName(mContext);  
    	int ret = PsUserServerToolkitL.logout(mContext);
    	
    	// These steps run whatever value logout returned. They clear the WeiboService data, empty
    	// the VODService token and broadcast the logout action.
    	WeiboService.clearWeiboData(mContext);
		VODService.setToken(mContext, "");
		Intent intent = new Intent("android.intent.action.lenovouser.logout");
		mContext.sendBroadcast(intent);
		Log.i(LENOVOTAG, "send broadcast for logout");
    	return ret;
    }
    
    /**
     * Returns the toolkit's result code. Only when it is 0 does a new thread call
     * PsAuthenServiceL.getStData with the fixed realm and true, so this method returns without
     * waiting for that call.
     */
    public static int setPasswdInfo(final Context mContext, String oldPassword, String password){
		int ret = PsUserServerToolkitL.setPasswdInfo(mContext, oldPassword, password);
		if(ret == 0){
			new Thread(){
			public void run(){
				PsAuthenServiceL.getStData(mContext, "appstore.lps.lenovo.com", true);
			}
		      }.start();		
		}
		return ret;
    }
    
    /**
     * Has two paths. When status is 1, it saves the realm and shows the login dialog, and the
     * listener is called later by the dialog handlers. Otherwise it reports "USS-0-1" at once when
     * offline, or fetches the token on a worker thread. That thread calls onFinished(true, token)
     * on success, or onFinished(false, "USS-0-1") when the token is null.
     */
    public static void getStData(final Context fcontext, final String frid, final OnAuthenListener fcallback){
    	lenovoCallback = fcallback;
    	// status 1: not authenticated, ask the user to log in
    	if(PsAuthenServiceL.getStatus(fcontext) == 1){
            dialogRid = frid;
            // The cast means the context must be an Activity on this path, or a ClassCastException
            // is thrown.
            Activity activity = (Activity)fcontext;
            // removeDialog discards the Activity's managed copy of the dialog, so showDialog
            // builds it again. The view is rebuilt fresh, with the cached username and no leftover
            // error markers.
            activity.removeDialog(LENOVO_DIALOG);
            activity.showDialog(LENOVO_DIALOG);
    	} else {
    		if(!CommUtils.checkNetwork(fcontext)) {
    	        Log.i(LENOVOTAG, "getStData(): Network is null or unavailable");
    	        // Called synchronously on the caller's thread. It uses the same code as a failed
    	        // token fetch, so the listener cannot tell "offline" apart from "no token".
    	        fcallback.onFinished(false, "USS-0-1");
    	    } else {
    	    	new Thread() {
            		public void run() {
            			// This runs on the worker thread, so both onFinished calls below happen
            			// off the UI thread. A listener that touches views must post that work
            			// itself.
            			String st = PsAuthenServiceL.getStData(fcontext, frid);
            			if(st == null){
            	            Log.i(LENOVOTAG, "getStData(): get st failed");
            	            fcallback.onFinished(false, "USS-0-1");
            			} else {
            				Log.i(LENOVOTAG, "getStData(): get st success");
            				fcallback.onFinished(true, st);
            			}
            		}
            	}.start();
    	    }          
    	}
    }
    
    /**
     * Same flow as the three-argument overload, except the online path passes fflag to the
     * three-argument PsAuthenServiceL.getStData. On the dialog path fflag is not used at all.
     */
    public static void getStData(final Context fcontext, final String frid, final OnAuthenListener fcallback, final boolean fflag){
    	lenovoCallback = fcallback;
    	if(PsAuthenServiceL.getStatus(fcontext) == 1){
            dialogRid = frid;
            Activity activity = (Activity)fcontext;
            activity.removeDialog(LENOVO_DIALOG);
            activity.showDialog(LENOVO_DIALOG);
    	} else {
    		if(!CommUtils.checkNetwork(fcontext)) {
    	        Log.i(LENOVOTAG, "getStData(): Network is null or unavailable");
    	        fcallback.onFinished(false, "USS-0-1");
    	    } else {
    	    	new Thread() {
            		public void run() {
            			String st = PsAuthenServiceL.getStData(fcontext, frid, fflag);
            			if(st == null){
            	            Log.i(LENOVOTAG, "getStData(): get st failed");
            	            fcallback.onFinished(false, "USS-0-1");
            			} else {
            				Log.i(LENOVOTAG, "getStData(): get st success");
            				fcallback.onFinished(true, st);
            			}
            		}
            	}.start();
    	    }          
    	}
    }
    
    /**
     * Builds the login dialog's view tree in code, taking drawables and strings by name from
     * another installed package's resources. The result is a vertical column: a title row, two
     * prompt lines, the username field with its error line, the password label and field with its
     * error line, a forgot-password row and a button row. notlogin == 0 disables the
     * forgot-password row and the register button. It returns null when the resource package
     * cannot be loaded.
     */
    public static View createLenovoDialogView(final Context fcontext, int notlogin){
    	Resources res;
   	 	try { 
   		 // Throws when the package is not installed. The broad catch turns that into a null
   		 // return, which the caller has to handle.
   		 res = fcontext.getPackageManager().getResourcesForApplication("com.lenovo.nebula.tvuserdb");
   	 	} catch (Exception e) {
   		 	e.printStackTrace();
   		 	return null;
   	 	}
   	 	// Final copy so the anonymous listeners can look up drawables and strings when focus
   	 	// changes later.
   	 	final Resources fres = res;
        LinearLayout layout1 = new LinearLayout(fcontext);        
        // Orientation 1 is LinearLayout.VERTICAL; the title row below uses 0, which is HORIZONTAL.
        layout1.setOrientation(1);
        layout1.setBackgroundDrawable(res.getDrawable(res.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogbg", null, null)));
        // The dialog size is fixed at 1038 by 718 pixels, and the margins below are pixel values
        // within that box.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(1038, 718);
        layout1.setLayoutParams(ll);
        LinearLayout layout1_1 = new LinearLayout(fcontext);
        layout1_1.setOrientation(0);
        TextView text1_1 = new TextView(fcontext);
        text1_1.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_please", null, null)));
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so these label sizes are raw pixels. The
        // one-argument setTextSize calls on the edit fields and buttons use scaled sp instead.
        text1_1.setTextSize(0, 30);
        text1_1.setTextColor(Color.WHITE);
        layout1_1.addView(text1_1);
        TextView text1_2 = new TextView(fcontext);
        text1_2.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_login", null, null)));
        text1_2.setTextSize(0, 72);
        text1_2.setTextColor(Color.WHITE);
        layout1_1.addView(text1_2);
        TextView text1_3 = new TextView(fcontext);
        text1_3.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_lenovoAccount", null, null)));
        text1_3.setTextSize(0, 30);
        text1_3.setTextColor(Color.WHITE);
        layout1_1.addView(text1_3);
        LinearLayout.LayoutParams ll1_1 = new LinearLayout.LayoutParams(WC, 75);
        ll1_1.leftMargin=83;
        ll1_1.topMargin=80;
        layout1.addView(layout1_1,ll1_1);
        LinearLayout.LayoutParams ll2 = new LinearLayout.LayoutParams(MP, 70);
        ll2.leftMargin = 83;
        TextView text2 = new TextView(fcontext);
        text2.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_yourOperation", null, null)));
        text2.setTextSize(0, 30);
        text2.setTextColor(Color.WHITE);
        layout1.addView(text2, ll2);
        LinearLayout.LayoutParams ll3 = new LinearLayout.LayoutParams(MP, WC);
        ll3.leftMargin = 83;
        ll3.topMargin = 10;
        TextView text3 = new TextView(fcontext);
        text3.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_yourLenovoAccount", null, null)));
        text3.setTextSize(0, 35);
        text3.setTextColor(Color.WHITE);
        layout1.addView(text3, ll3);
        // The D-pad focus stop is this frame, not the edit text inside it. Left and right point to
        // the frame itself, so horizontal keys keep focus here, and down moves to the password
        // frame.
        final CFrameLayout layout2 = new CFrameLayout(fcontext);
        layout2.setFocusableInTouchMode(true);
        layout2.setFocusable(true);
        layout2.setClickable(true);
        layout2.setId(UsernameLayoutID);
        layout2.setNextFocusLeftId(UsernameLayoutID);
        layout2.setNextFocusRightId(UsernameLayoutID);
        layout2.setNextFocusDownId(PasswordLayoutID);
        LinearLayout.LayoutParams ll4 = new LinearLayout.LayoutParams(WC, WC);
        ll4.leftMargin = 81;	         
	    final CEditText editText2 = new CEditText(fcontext);
	    editText2.setFocusableInTouchMode(true);
	    editText2.setInputType(289);
	    editText2.setBackgroundDrawable(res.getDrawable(res.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null)));     
	    editText2.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
	    editText2.setPadding(15, 0, 15, 0);	    
	    editText2.setTextColor(Color.BLACK);
	    editText2.setTextSize(35);	
	    editText2.setId(UsernameEditID);
	    editText2.setNextFocusRightId(UsernameEditID);
	    editText2.setNextFocusDownId(PasswordLayoutID);
	    final String str2=res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_accountTips", null, null));
	    editText2.setHint(str2);
	    // Prefilled with the username cached by the last successful login.
	    editText2.setText(getLenovoUserCache(fcontext));
        layout2.addView(editText2,    new LinearLayout.LayoutParams(880, WC));      
 	    layout2.setOnClickListener(new OnClickListener() {
 	         @Override
 	         public void onClick(View arg0) {
    	    	 editText2.requestFocus();
    	    	 // Puts the caret after the last character; for "abc" the selection is 3.
    	    	 editText2.setSelection(editText2.getText().toString().length());
 	         }
        });
 	    // key code 208 moves the caret into the edit field
 	    layout2.setOnKeyListener(new OnKeyListener() {
  		 @Override
  		  public boolean onKey(View v, int keyCode, KeyEvent event) {
  			 if (keyCode == 208) {
  				editText2.requestFocus();
  				editText2.setSelection(editText2.getText().toString().length());
  				return true;
  		       }
  			 return false;
  		  }
        });	             
        // While the frame, not the edit text, holds focus, this swaps the edit's background
        // between dialogtext2 when focused and dialogtext1 when not. The field looks highlighted
        // as soon as D-pad focus lands on it.
        layout2.setOnFocusChangeListener(new OnFocusChangeListener() {		
      	  @Override
      	  public void onFocusChange(View v, boolean hasFocus) { 
      		  if (hasFocus) {
          		  	Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null));
			        editText2.setBackgroundDrawable(d);
			       
      		  } else {
      			  	Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
			        editText2.setBackgroundDrawable(d);
			        
      		  } 
      	  }
        });
	    // Error marker icon for the username. It starts INVISIBLE, which keeps its space reserved.
	    // Its visibility also acts as the "username invalid" flag that preCheck reads.
	    final ImageView layout2_1 = new ImageView(fcontext);
 		layout2_1.setImageDrawable(res.getDrawable(res.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtexterror", null, null)));
 		layout2_1.setId(UsernameErrorImageID);
 		layout2_1.setVisibility(View.INVISIBLE);
 		FrameLayout.LayoutParams fl3=new FrameLayout.LayoutParams(WC, WC);
 		// Gravity 21 is Gravity.RIGHT (5) plus Gravity.CENTER_VERTICAL (16). It places the icon at
 		// the field's right edge, inset 10 pixels.
 		fl3.gravity=21; 
 		fl3.rightMargin=10;
 		layout2.addView(layout2_1, fl3);
 		layout1.addView(layout2, ll4);               
        final TextView text3_1 = new TextView(fcontext);
        // Placeholder text, always replaced by a resource string before the line is made visible.
        text3_1.setText("usrname error");
        text3_1.setTextSize(0, 30);
        text3_1.setTextColor(0xff808080);
        text3_1.setVisibility(View.INVISIBLE);
        text3_1.setId(UsernameErrorTextID);
        LinearLayout.LayoutParams ll3_1 = new LinearLayout.LayoutParams(WC, WC);
        // Gravity 5 is Gravity.RIGHT, which aligns the message under the right end of the field.
        ll3_1.gravity = 5;
        ll3_1.topMargin = 5;
        ll3_1.rightMargin = 85;
        layout1.addView(text3_1, ll3_1);        
        // When the edit text gains focus, it clears the hint and hides both username error views,
        // which clears preCheck's flag. When it loses focus, it restores the hint and checks the
        // trimmed text. Empty text shows the not_null message, and text failing
        // checkLenovoUsernameFormat shows the email-or-phone message. Valid text leaves the
        // markers hidden.
        editText2.setOnFocusChangeListener(new OnFocusChangeListener() {		
      	  @Override
      	  public void onFocusChange(View v, boolean hasFocus) {
      		  if (hasFocus) {
      			  v.setBackgroundDrawable(fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null)));
      			  editText2.setHint("");
      			   if (layout2_1.getVisibility() == View.VISIBLE) {
                	   layout2_1.setVisibility(View.INVISIBLE);
                   }
                   if (text3_1.getVisibility() == View.VISIBLE) {
                	   text3_1.setVisibility(View.INVISIBLE);
                   }
      		  }
      		  else {
      			  v.setBackgroundDrawable(fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null)));
      			  editText2.setHint(str2);
      			  // Trimmed, so input made only of spaces counts as empty here. loginLenovo trims
      			  // the same way before sending.
      			  String s = editText2.getText().toString().trim();
      			  if (s.equals("")) {
      				  text3_1.setText(fres.getString(fres.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null)));
                      if (layout2_1.getVisibility() == View.INVISIBLE) {
                          layout2_1.setVisibility(View.VISIBLE);
                      }
                      if (text3_1.getVisibility() == View.INVISIBLE) {
                          text3_1.setVisibility(View.VISIBLE);
                      }
      			  } else if (!CommUtils.checkLenovoUsernameFormat(s)) {
      				text3_1.setText(fres.getString(fres.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_input_emailOrPhone", null, null)));
      				if (layout2_1.getVisibility() == View.INVISIBLE) {
                          layout2_1.setVisibility(View.VISIBLE);
                      }
                      if (text3_1.getVisibility() == View.INVISIBLE) {
                          text3_1.setVisibility(View.VISIBLE);
                      }
      			  }
      		  }		  
      	  }
        });
        	LinearLayout.LayoutParams ll5 = new LinearLayout.LayoutParams(MP, WC);
        	ll5.leftMargin = 83;
        	ll5.topMargin = 20;
        	TextView text5 = new TextView(fcontext);
        	text5.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_lenovoAccountPassword", null, null)));
        	text5.setTextSize(0, 35);
        	text5.setTextColor(Color.WHITE);
        	layout1.addView(text5, ll5);
        	// Mirrors the username frame. Up goes to the username frame and down goes to the
        	// forgot-password row, which is redirected to the login button when notlogin == 0.
        	final CFrameLayout layout5 = new CFrameLayout(fcontext);
        	layout5.setFocusableInTouchMode(true);
        	layout5.setFocusable(true);
        	layout5.setClickable(true);
        	layout5.setId(PasswordLayoutID);
        	layout5.setNextFocusLeftId(PasswordLayoutID);
        	layout5.setNextFocusRightId(PasswordLayoutID);
        	layout5.setNextFocusDownId(ForgetPWDLayoutID);
        	layout5.setNextFocusUpId(UsernameLayoutID);
        	final CEditText editText5 = new CEditText(fcontext);
        	editText5.setFocusableInTouchMode(true);
        	layout5.addView(editText5, new LinearLayout.LayoutParams(880, WC));
	        // Masks typed characters. It is set before the input type, which could change the
	        // transformation again.
	        editText5.setTransformationMethod(PasswordTransformationMethod.getInstance());
	        editText5.setTextColor(Color.BLACK);
	        editText5.setTextSize(35);
	        editText5.setId(PasswordEditID);
	        editText5.setNextFocusRightId(PasswordEditID);
	        editText5.setNextFocusUpId(UsernameLayoutID);
	        editText5.setInputType(385);
	        editText5.setBackgroundDrawable(res.getDrawable(res
                .getIdentifier(
                        "com.lenovo.nebula.tvuserdb:drawable/dialogtext1",
                        null, null)));
	        // "next" on the username keyboard jumps to the password field
	        editText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	      	  @Override
	      	  public boolean onEditorAction(TextView v, int actionId,
	      			  KeyEvent event) {
	      		  // Action id 5 is EditorInfo.IME_ACTION_NEXT. Returning true for every action
	      		  // means no editor action falls through to the default handling.
	      		  if (actionId == 5) {
	      			  editText5.requestFocus();
	      		  }
	      		  return true;
	      	  }
	        });
        	final ImageView layout5_1 = new ImageView(fcontext); 	        
        	layout5_1.setImageDrawable(res.getDrawable(res.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtexterror", null, null)));
        	layout5_1.setId(PasswordErrorImageID);
        	layout5_1.setVisibility(View.INVISIBLE);
        	FrameLayout.LayoutParams fl4=new FrameLayout.LayoutParams(-2, -2);
    		fl4.gravity=21;
    		fl4.rightMargin=10;
    		layout5.addView(layout5_1,fl4);            	
        	layout5.setOnClickListener(
        		    new OnClickListener() {
        		      @Override
        		      public void onClick(
        				View arg0) {
        				editText5.requestFocus();
        				editText5.setSelection(editText5.getText().toString().length());
        			}
        		    }); 		       
        	layout5.setOnKeyListener(
        		      new OnKeyListener() {
        				  @Override
        				  public boolean onKey(View v, int keyCode, KeyEvent event) {
        					  if (keyCode == 208) {
        						  editText5.requestFocus();
        						  editText5.setSelection(editText5.getText().toString().length());
        						  return true;
        					  }
        					  return false;
        				  }
        			  });       
       layout5.setOnFocusChangeListener(
    		      new OnFocusChangeListener() {
    		       @Override
    		       public void onFocusChange(View v, boolean hasFocus) {
    			    if (hasFocus) {
					        Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null));
					        editText5.setBackgroundDrawable(d);				
    	     
    		       	 } else {
 					        Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null));
 					        editText5.setBackgroundDrawable(d);					         				     		   
    	    	 }    		      
    		      }
    	     });	         	    		
	       LinearLayout.LayoutParams ll6 = new LinearLayout.LayoutParams(WC, WC);
	       ll6.leftMargin = 81;
	       layout1.addView(layout5, ll6);
	       final TextView text6 = new TextView(fcontext);
	       text6.setText("password error");
	       text6.setTextSize(0, 30);
	       text6.setTextColor(0xff808080);
	       text6.setVisibility(View.INVISIBLE);
	       text6.setId(PasswordErrorTextID);
	       LinearLayout.LayoutParams ll6_1 = new LinearLayout.LayoutParams(WC,WC);
	       ll6_1.gravity = 5;
	       ll6_1.topMargin = 5;
	       ll6_1.rightMargin = 85;
	       layout1.addView(text6, ll6_1);  	            
           // Follows the username listener but has no hint handling and no trim. For example, "  "
           // counts as non-empty here and goes on to the format check, while loginLenovo trims it
           // to "" before sending.
           editText5.setOnFocusChangeListener(new OnFocusChangeListener() {		
             	  @Override
             	  public void onFocusChange(View v, boolean hasFocus) {
             		  
             		  if (hasFocus) {
             			v.setBackgroundDrawable(fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext2", null, null)));
                        if (layout5_1.getVisibility() == View.VISIBLE) {
                     	   layout5_1.setVisibility(View.INVISIBLE);
                        }
                        if (text6.getVisibility() == View.VISIBLE) {
                           text6.setVisibility(View.INVISIBLE);
                        }
             		  } else {
             			v.setBackgroundDrawable(fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogtext1", null, null)));
             			  String s =  editText5.getText().toString();
             			 if (s.equals("")) {
                          	text6.setText(fres.getString(fres.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null)));
                              if (layout5_1.getVisibility() == View.INVISIBLE) {
                             	 layout5_1.setVisibility(View.VISIBLE);
                              }
                              if (text6.getVisibility() == View.INVISIBLE) {
                             	 text6.setVisibility(View.VISIBLE);
                              }
                         } else if (!CommUtils.checkLenovoPasswordFormat(s)) {
                         	// A password that is non-empty but fails checkLenovoPasswordFormat
                         	// gets the message resource named input_4_20_char.
                         	text6.setText(fres.getString(fres.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_input_4_20_char", null, null)));
                         	if (layout5_1.getVisibility() == View.INVISIBLE) {
                             		layout5_1.setVisibility(View.VISIBLE);
                             }
                             if (text6.getVisibility() == View.INVISIBLE) {
                             	    text6.setVisibility(View.VISIBLE);
                             }
                         }            			                       
             		  }
             	  	}
             });
	       // Forgot-password row: focusable, it shows its underline image only while focused. The
	       // click listener set here only broadcasts. setLenovoDialog replaces it with one that
	       // also reports to the listener and closes the dialog.
	       CLinearLayout layout6 = new CLinearLayout(fcontext);
	       layout6.setFocusableInTouchMode(true);
	       layout6.setOrientation(1);
	       layout6.setFocusable(true);
	       layout6.setClickable(true);
	       layout6.setId(ForgetPWDLayoutID);
	       layout6.setNextFocusUpId(PasswordLayoutID);
	       LinearLayout.LayoutParams ll6_2 = new LinearLayout.LayoutParams(WC,WC);
	       // Margins of 814 and 815 pixels push the text and underline toward the right edge of
	       // the 1038-pixel dialog.
	       ll6_2.leftMargin = 814;
	       TextView text6_1 = new TextView(fcontext);
	       text6_1.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_getPasswordBtn", null, null)));
	       text6_1.setTextSize(0, 35);
	       text6_1.setTextColor(Color.WHITE);        		
	       layout6.addView(text6_1, ll6_2);
	       LinearLayout.LayoutParams ll6_3 = new LinearLayout.LayoutParams(WC, WC);
	       ll6_3.leftMargin = 815;
	       final ImageView layoutline = new ImageView(fcontext);
	       layoutline.setImageDrawable(res.getDrawable(res.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogline", null, null)));	       
	       layoutline.setVisibility(View.INVISIBLE);
	       layout6.addView(layoutline,ll6_3);
	       layout6.setOnFocusChangeListener(
    		      new OnFocusChangeListener() {
    		       @Override
    		       public void onFocusChange(View v, boolean hasFocus) {
    			    	if(hasFocus){
    			    		layoutline.setVisibility(View.VISIBLE);     			        
    			    	} else {
    			    		layoutline.setVisibility(View.INVISIBLE);      		    	
    			    	}  
    		      
    		      }
    	     });
         layout6.setOnClickListener(
      		    new OnClickListener() {
      		      @Override
      		      public void onClick(View v) {
      		      
      		    	Intent intent = new Intent("lenovo.intent.action.ACCOUNT_FIND_PASSWORD");  
      		    	fcontext.sendBroadcast(intent);
      		    	Log.i(LENOVOTAG, "Into find password");
      		      }
      		    });
        LinearLayout.LayoutParams ll6_4 = new LinearLayout.LayoutParams(MP, WC);
        ll6_4.topMargin = 17;
        layout1.addView(layout6, ll6_4);               
        // Set only once the forgot-password row exists, so down from the password edit reaches it.
        // The notlogin == 0 block below overrides this target.
        editText5.setNextFocusDownId(ForgetPWDLayoutID);        
        LinearLayout layout7 = new LinearLayout(fcontext);		         
        layout7.setOrientation(0);
        LinearLayout.LayoutParams ll7 = new LinearLayout.LayoutParams(MP, WC);
        ll7.leftMargin = 19;
        ll7.topMargin = 16;
	    // The login button swaps to black text on dialogbtn2 when focused and white on dialogbtn1
	    // when not. It gets no click listener here; setLenovoDialog attaches one.
	    final CButton button7 = new CButton(fcontext);
	    button7.setFocusableInTouchMode(true);
	    button7.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_loginBtn", null, null)));       
	    button7.setTextSize(40);    
	    button7.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    button7.setPadding(60, 0, 0, 0);
	    button7.setTextColor(Color.WHITE);
	    button7.setId(LoginBtnID);           
	    button7.setBackgroundDrawable(res.getDrawable(res.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogbtn1", null, null)));	   
	    button7.setOnFocusChangeListener(
	    	      new OnFocusChangeListener() {
	    	      public void onFocusChange(View v, boolean hasFocus) {
	    	        if (hasFocus) {
	    	  	           button7.setTextColor(Color.BLACK);
	    	  	           Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogbtn2", null, null));
	    	  	           v.setBackgroundDrawable(d);
	    	        }else {
	    	  	           button7.setTextColor(Color.WHITE);
	    	  	           Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogbtn1", null, null));
	    	  	           v.setBackgroundDrawable(d);
	    	  	        }
	    	      }
	    	    });
	    layout7.addView(button7);	  
	    // The register button follows the same pattern with dialogbtn3 and dialogbtn4. Up returns
	    // to the forgot-password row.
	    final CButton button7_1 = new CButton(fcontext);
	    button7_1.setFocusableInTouchMode(true);
	    button7_1.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_registerBtn", null, null)));
	    button7_1.setId(RegisterBtnID);
	    button7_1.setTextSize(40);
	    button7_1.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	    button7_1.setPadding(60, 0, 0, 0);
	    button7_1.setTextColor(Color.WHITE);
	    button7_1.setNextFocusUpId(ForgetPWDLayoutID);    
	    button7_1.setBackgroundDrawable(res.getDrawable(res.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogbtn3", null, null)));	   
	    button7_1.setOnFocusChangeListener(
	  	      new OnFocusChangeListener() {
	  	      public void onFocusChange(View v, boolean hasFocus) {
	  	        if (hasFocus) {	
  	        	   button7_1.setTextColor(Color.BLACK);
 	  	           Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogbtn4", null, null));
 	  	           v.setBackgroundDrawable(d);

	  	        }
	  	        else {   		        	 
  	        	   button7_1.setTextColor(Color.WHITE);
     	  	       Drawable d = fres.getDrawable(fres.getIdentifier("com.lenovo.nebula.tvuserdb:drawable/dialogbtn3", null, null));
     	  	       v.setBackgroundDrawable(d);

	  	        }
	  	      }
	  	    });
	    layout7.addView(button7_1);
	    layout1.addView(layout7, ll7);
	    // in this mode "forgot password" and "register" are disabled
	    if(notlogin == 0){
	    	 // Focus is rewired around the disabled views. Down from the password field goes to
	    	 // login, up from login goes to the password frame, and right from login stays on
	    	 // login because register can no longer take focus. Disabled text is shown in
	    	 // 0xFF404040 grey.
	    	 layout5.setNextFocusDownId(LoginBtnID);
	       	 editText5.setNextFocusDownId(LoginBtnID);
	       	 button7.setNextFocusUpId(PasswordLayoutID); 
	       	 button7.setNextFocusRightId(LoginBtnID);
	       	 layout6.setClickable(false);
	       	 layout6.setFocusable(false);
	       	 text6_1.setTextColor(0xFF404040);
	       	 button7_1.setEnabled(false);
	       	 button7_1.setFocusable(false);
	       	 button7_1.setTextColor(0xFF404040);
	    	
	    }       
        return layout1;
        
    }
    
    
    /**
     * Attaches behaviour to a dialog built from createLenovoDialogView. Forgot-password and
     * register broadcast their action, report onFinished(false, "forgetPassword") or
     * onFinished(false, "register"), and dismiss the dialog. Cancel reports "cancel". Login
     * validates with preCheck and then starts loginLenovo. The casts assume every looked-up ID is
     * present with the expected class.
     */
    public static void setLenovoDialog(final Context fcontext, final Dialog lenovoDialog, final Dialog progressDialog, final PsDeviceMacAddrInterface inter){
    	CLinearLayout lenovoDialogForget = (CLinearLayout)lenovoDialog.findViewById(ForgetPWDLayoutID);
	    lenovoDialogForget.setOnClickListener(new OnClickListener(){ 
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("lenovo.intent.action.ACCOUNT_FIND_PASSWORD");  
    	    	fcontext.sendBroadcast(intent);
    	    	Log.i(LENOVOTAG, "Into find password");
				lenovoCallback.onFinished(false, "forgetPassword");
				if (lenovoDialog != null && lenovoDialog.isShowing()) {
					lenovoDialog.dismiss();
					Log.i(LENOVOTAG, "Dismiss lenovo dialog for forgetPassword");
				}
			}
		});
	    CButton lenovoDialogRegister = (CButton)lenovoDialog.findViewById(RegisterBtnID);
  	    lenovoDialogRegister.setOnClickListener(new OnClickListener(){		
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent("lenovo.intent.action.ACCOUNT_REGISTER");  
	    		fcontext.sendBroadcast(intent);
	    		Log.i(LENOVOTAG, "Into register");
	    		lenovoCallback.onFinished(false, "register");
	    		if (lenovoDialog != null && lenovoDialog.isShowing()) {
	    			lenovoDialog.dismiss();
					Log.i(LENOVOTAG, "Dismiss lenovo dialog for register");
	    		}
			}
		});
  	    
  	    // Fires when the dialog is cancelled, for example by the back key, not on a plain
  	    // dismiss(). The dismiss calls in the other handlers and after a successful login do not
  	    // produce an extra "cancel" report.
  	    lenovoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface arg0) {
				lenovoCallback.onFinished(false, "cancel");
				Log.i(LENOVOTAG, "Dismiss lenovo dialog for cancel");
			}
		});
  	   
  	    CButton lenovoDialogLogin = (CButton)lenovoDialog.findViewById(LoginBtnID);				
		lenovoDialogLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// preCheck runs on the UI thread. Only when it returns true is the progress dialog
				// shown and the network login started on a worker thread. An exception thrown here
				// is logged and not rethrown.
				if (preCheck(fcontext, lenovoDialog)){
					try {
						Log.i(LENOVOTAG, "Precheck success");
						progressDialog.show();
						Log.i(LENOVOTAG, "Show progress dialog");
						loginLenovo(fcontext, lenovoDialog, progressDialog, inter);
					}catch (Exception e){
						Log.i(LENOVOTAG, e.toString());
					}
				} else {
					Log.i(LENOVOTAG, "Precheck fail");
				}
			}
		});
    }
    
    /**
     * Same wiring as the four-argument version, but notlogin should match the value given to
     * createLenovoDialogView. When it is 0, the forgot-password row keeps no click handler,
     * consistent with its being made non-clickable.
     */
    public static void setLenovoDialog(final Context fcontext, final Dialog lenovoDialog, final Dialog progressDialog, int notlogin, final PsDeviceMacAddrInterface inter){
    	// With notlogin == 0 the "forgot password" row is not clickable, so its handler is only
    	// needed otherwise; the register handler is set either way.
    	if(notlogin != 0){
	    	CLinearLayout lenovoDialogForget = (CLinearLayout)lenovoDialog.findViewById(ForgetPWDLayoutID);
		    lenovoDialogForget.setOnClickListener(new OnClickListener(){ 
				@Override
				public void onClick(View v) {
					Intent intent = new Intent("lenovo.intent.action.ACCOUNT_FIND_PASSWORD");  
	    	    	fcontext.sendBroadcast(intent);
	    	    	Log.i(LENOVOTAG, "Into find password");
					lenovoCallback.onFinished(false, "forgetPassword");
					if (lenovoDialog != null && lenovoDialog.isShowing()) {
						lenovoDialog.dismiss();
						Log.i(LENOVOTAG, "Dismiss lenovo dialog for forget password");
					}
				}
			});
    	}    	
	    CButton lenovoDialogRegister = (CButton)lenovoDialog.findViewById(RegisterBtnID);
	    lenovoDialogRegister.setOnClickListener(new OnClickListener(){		
			@Override
			public void onClick(View v) {				
				Intent intent = new Intent("lenovo.intent.action.ACCOUNT_REGISTER");  
	    		fcontext.sendBroadcast(intent);
	    		Log.i(LENOVOTAG, "Into register");
	    		lenovoCallback.onFinished(false, "register");
	    		if (lenovoDialog != null && lenovoDialog.isShowing()) {
	    			lenovoDialog.dismiss();
					Log.i(LENOVOTAG, "Dismiss lenovo dialog for register");
	    		}
			}
		});
	    
	    lenovoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface arg0) {
				lenovoCallback.onFinished(false, "cancel");
				Log.i(LENOVOTAG, "Dismiss lenovo dialog for cancel");
			}
		});
	   
	    CButton lenovoDialogLogin = (CButton)lenovoDialog.findViewById(LoginBtnID);				
		lenovoDialogLogin.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (preCheck(fcontext, lenovoDialog)){
					try {
						Log.i(LENOVOTAG, "Precheck success");
						progressDialog.show();
						Log.i(LENOVOTAG, "Show progress dialog");
						loginLenovo(fcontext, lenovoDialog, progressDialog, inter);
					}catch (Exception e){
						Log.i(LENOVOTAG, e.toString());
					}
				} else {
					Log.i(LENOVOTAG, "Precheck fail");
				}
			}
		});
    }
    
      
    /**
     * Returns true only when neither error marker is showing and both fields are non-empty. It
     * returns false when the resource package cannot be loaded. Marker visibility, set by the
     * focus listeners and showError, serves as the memory of earlier validation. On failure it
     * also marks any empty field and moves focus to the field to fix first. Emptiness is tested on
     * the untrimmed text.
     */
    private static boolean preCheck(Context context, Dialog lenovoDialog){
    	Resources res;
		try {
			res = context.getPackageManager().getResourcesForApplication("com.lenovo.nebula.tvuserdb");
		} catch (Exception e) {
			e.printStackTrace();
			return false;              
		}
    	ImageView usernameErrorImage = (ImageView) lenovoDialog.findViewById(UsernameErrorImageID);
    	ImageView passwordErrorImage = (ImageView) lenovoDialog.findViewById(PasswordErrorImageID);
    	TextView usernameErrorText = (TextView) lenovoDialog.findViewById(UsernameErrorTextID);
    	TextView passwordErrorText = ((TextView) lenovoDialog.findViewById(PasswordErrorTextID));
    	CFrameLayout usernameLayout = (CFrameLayout) lenovoDialog.findViewById(UsernameLayoutID);
    	CFrameLayout passwordLayout = (CFrameLayout) lenovoDialog.findViewById(PasswordLayoutID);
    	CEditText usernameEdit = (CEditText) lenovoDialog.findViewById(UsernameEditID);
    	CEditText passwordEdit = (CEditText) lenovoDialog.findViewById(PasswordEditID);
    	
        // Example: the username marker is showing and the password is "". Focus returns to the
        // username frame, the password is also flagged not_null, and the result is false.
        if (usernameErrorImage.getVisibility() == View.VISIBLE) {   	
    		usernameLayout.requestFocus();
    		if (passwordEdit.getText().toString().equals("")) {
           	 	passwordErrorImage.setVisibility(View.VISIBLE);
           	 	passwordErrorText.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null)));
           	 	passwordErrorText.setVisibility(View.VISIBLE);
            }
    		return false;
        } else if (passwordErrorImage.getVisibility() == View.VISIBLE) {
        	if (usernameEdit.getText().toString().equals("")) {
               	usernameErrorImage.setVisibility(View.VISIBLE);
               	usernameErrorText.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null)));
           	 	usernameErrorText.setVisibility(View.VISIBLE);
           	 	usernameLayout.requestFocus();
        	} else {
        		passwordLayout.requestFocus();
        	}
        	return false;                
        } else {        	
            // With no markers showing, example: username "" and password "". Both get not_null,
            // focus goes to the username frame, and the result is false.
            if (usernameEdit.getText().toString().equals("")) {
                usernameErrorImage.setVisibility(View.VISIBLE);
                usernameErrorText.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null)));
           	 	usernameErrorText.setVisibility(View.VISIBLE);
           	 	usernameLayout.requestFocus();
           	 	if (passwordEdit.getText().toString().equals("")) {
              	 	passwordErrorImage.setVisibility(View.VISIBLE);
              	 	passwordErrorText.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null)));
              	 	passwordErrorText.setVisibility(View.VISIBLE);
                }
            	return false;
           	}           	
            // Example: username filled and password "". Only the password is flagged and focused.
            // Reaching the final return requires both fields to be non-empty.
            if (passwordEdit.getText().toString().equals("")) {
           	 	passwordErrorImage.setVisibility(View.VISIBLE);
           	 	passwordErrorText.setText(res.getString(res.getIdentifier("com.lenovo.nebula.tvuserdb:string/lenovodialog_not_null", null, null)));
           	 	passwordErrorText.setVisibility(View.VISIBLE);
           	 	passwordLayout.requestFocus();
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reads both fields on the calling UI thread, then does all network work on a new thread.
     * Offline, or a "USS" result, dismisses the progress dialog and hands the code to showError,
     * leaving the login dialog open for another try. Success closes both dialogs, repeats
     * loginUser's cache, checkBind and broadcast steps, then calls the stored listener.
     */
    private static void loginLenovo(final Context fcontext, final Dialog lenovoDialog, final Dialog progressDialog, final PsDeviceMacAddrInterface inter) {
		
		CEditText usernameEdit = (CEditText) lenovoDialog.findViewById(UsernameEditID);
		CEditText passwordEdit = (CEditText) lenovoDialog.findViewById(PasswordEditID);     
        // Both values are trimmed, so " user " is sent as "user". Leading and trailing spaces in a
        // password are likewise never sent.
        final String username = usernameEdit.getText().toString().trim();
        final String passwd = passwordEdit.getText().toString().trim();
        
       	new Thread() {
    		   public void run() {
    			   if(!CommUtils.checkNetwork(fcontext)) {
    		            Log.i(LENOVOTAG, "loginLenovo(): Network is null or unavailable");
    		            if (progressDialog != null && progressDialog.isShowing()) {
    					   // Dialog.dismiss may be called from this worker thread; the platform
    					   // hands it to the dialog's own thread.
    					   progressDialog.dismiss();
    					   Log.i(LENOVOTAG, "loginLenovo(): Dismiss progress dialog");
    					}
						showError(fcontext, lenovoDialog, "USS-0-1");
    		        } else {
    		    	   	// Uses the realm saved by the last dialog-path getStData call, unlike
    		    	   	// loginUser, which uses a fixed realm.
    		    	   	String ret = PsUserServerToolkitL.loginUserST(fcontext, dialogRid, username, passwd, inter);
    		    	   	if (ret.substring(0, 3).equalsIgnoreCase("USS")) {
    		    	   		Log.i(LENOVOTAG, "loginLenovo(): st error: " + ret);
    		    	   		if (progressDialog != null && progressDialog.isShowing()) {
    		    	   			progressDialog.dismiss();
    		    	   			Log.i(LENOVOTAG, "loginLenovo(): Dismiss progress dialog");
    		    	   		}
    		    	   		showError(fcontext, lenovoDialog, ret);
    		    	   	} else {
    		    	   		if (progressDialog != null && progressDialog.isShowing()) {
    		    	   			progressDialog.dismiss();
    		    	   			Log.i(LENOVOTAG, "loginLenovo(): Dismiss progress dialog");
    		    	   		}

    		    	   		if (lenovoDialog != null && lenovoDialog.isShowing()) {
    		    	   			lenovoDialog.dismiss();
    		    	   			Log.i(LENOVOTAG, "loginLenovo(): Dismiss lenovo dialog for success login");
    		    	   		}
    		    	   		setLenovoUserCache(fcontext, username);
    		    	   		WeiboService.checkBind(fcontext);
    		    	   		Intent intent = new Intent("android.intent.action.lenovouser.login");
    		    	   		fcontext.sendBroadcast(intent);
    		    	   		Log.i(LENOVOTAG, "send broadcast for login");
    		    	   		// The last step runs on the worker thread. The listener receives the
    		    	   		// loginUserST result string itself, not a separately fetched token.
    		    	   		lenovoCallback.onFinished(true, ret);
    		    	   	}
    		        }
    		   }
    		   }.start();
		
	}
	
	/**
	 * Maps an error code to a message resource name and a target type: 1 for username, 2 for
	 * password, 3 for general. It looks the views up on the calling thread and applies the changes
	 * through runOnUiThread, so the context must be an Activity. Types 1 and 2 set the matching
	 * error marker, which preCheck will then read.
	 */
	private static void showError(Context context, Dialog lenovoDialog, String errorCode){
		
		final Context fcontext = context;
		String messageid = "";
		Resources res;

		try {
			res = context.getPackageManager()
					.getResourcesForApplication("com.lenovo.nebula.tvuserdb");
		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}

		// type 1: username error, 2: password error, 3: general error
		messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_unknown_error";
		// Defaults used for any code not matched below. For example, "USS-0999" shows
		// unknown_error as a general error.
		int type = 3;
		String message = res.getString(res.getIdentifier(messageid, null, null));

		// Examples: "USS-0101" gives password_error with type 2. "USS-0-1", which loginLenovo
		// passes when offline, gives network_error with type 3.
		if (errorCode.equals("USS-0100")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_input_emailOrPhone";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 1;
		} else if (errorCode.equals("USS-0101")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_password_error";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 2;
		} else if (errorCode.equals("USS-0103")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_not_exist";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 1;
		} else if (errorCode.equals("USS-0105")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_not_activation";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 1;
		} else if (errorCode.equals("USS-0111")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_is_disable";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 1;
		} else if (errorCode.equals("USS-0121")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_invalid_realm";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 3;
		} else if (errorCode.equals("USS-0151")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_username_is_lock";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 1;
		} else if (errorCode.equals("USS-0170")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_input_4_20_char";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 2;
		} else if (errorCode.equals("USS-0-1")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_network_error";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 3;
		} else if (errorCode.equals("USS-0403")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_proxy_deny";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 3;
		} else if (errorCode.equals("USS-0407")) {
			messageid = "com.lenovo.nebula.tvuserdb:string/lenovodialog_proxy_authentication_required";
			message = res.getString(res.getIdentifier(messageid, null, null));
			type = 3;
		} else {		
			type = 3;			
		}
		
	    final ImageView usernameErrorImage = (ImageView) lenovoDialog.findViewById(UsernameErrorImageID);
    	final ImageView passwordErrorImage = (ImageView) lenovoDialog.findViewById(PasswordErrorImageID);
    	final TextView usernameErrorText = (TextView) lenovoDialog.findViewById(UsernameErrorTextID);
    	final TextView passwordErrorText = ((TextView) lenovoDialog.findViewById(PasswordErrorTextID));
    	final CFrameLayout usernameLayout = (CFrameLayout) lenovoDialog.findViewById(UsernameLayoutID);
    	final CFrameLayout passwordLayout = (CFrameLayout) lenovoDialog.findViewById(PasswordLayoutID);
    	final CEditText passwordEdit = (CEditText) lenovoDialog.findViewById(PasswordEditID);
    	final String msg = message;
    	final int ftype = type;
    	
 		((Activity)fcontext).runOnUiThread(new Runnable() {				
 		@Override
 		public void run() {
 			// Username error: the username marker and message are shown, password markers are
 			// hidden, the password is cleared, and focus goes to the username frame.
 			if (ftype == 1) {
				usernameErrorImage.setVisibility(View.VISIBLE);
				usernameErrorText.setText(msg);
				usernameErrorText.setVisibility(View.VISIBLE);
				usernameLayout.requestFocus();
				passwordErrorImage.setVisibility(View.INVISIBLE);
				passwordErrorText.setVisibility(View.INVISIBLE);
				passwordEdit.setText("");
			} else if (ftype == 2) {
				usernameErrorImage.setVisibility(View.INVISIBLE);
				usernameErrorText.setVisibility(View.INVISIBLE);
				passwordErrorImage.setVisibility(View.VISIBLE);
				passwordErrorText.setText(msg);
				passwordErrorText.setVisibility(View.VISIBLE);
				passwordEdit.setText("");
				passwordLayout.requestFocus();
			} else if (ftype == 3) {
				usernameErrorImage.setVisibility(View.INVISIBLE);
				usernameErrorText.setVisibility(View.INVISIBLE);
				passwordErrorImage.setVisibility(View.INVISIBLE);
				passwordErrorText.setText(msg);
				passwordErrorText.setVisibility(View.VISIBLE);

			}
 			}

 		});
		
        
	}
	
	/**
	 * Produces {"event":"<nameSpace>","properties":{"userid":"<strID>","time":<seconds>}}. The
	 * time is in whole seconds, e.g. 12345678 ms becomes 12345. Both arguments are appended as
	 * they are, so they must contain nothing needing JSON escaping for the result to be valid
	 * JSON.
	 */
	private static String getEventString(String nameSpace, String strID){
		
		StringBuffer buffer = new StringBuffer(256);
		buffer.append("{\"event\":").append("\"").append(nameSpace);
		buffer.append("\",");
		buffer.append("\"properties\":{");
		buffer.append("\"userid\":").append("\"").append(strID);
		buffer.append("\",");
		buffer.append("\"time\":").append(System.currentTimeMillis() / 1000L);
		buffer.append("}}");
		return buffer.toString();
	}  
  
    /**
     * result true comes with the token or the login result string. result false comes with a "USS"
     * error code or one of "forgetPassword", "register" or "cancel". Depending on the path, it is
     * called on the UI thread, the caller's thread or a worker thread.
     */
    public static interface OnAuthenListener {
    	void onFinished(boolean result, String data);
    }
}
