/*
 * Runs a two-phase phone account screen for registering, binding an account to a phone, or
 * resetting a password, chosen by the module value. In the first phase digits come only from an
 * on-screen keypad built in setupKeypad. Each time the phone field reaches 11 characters,
 * checkPhoneNumberState2 asks AccountTaskManager whether the number is registered and stores the
 * verdict as a state tag on the action button. If the verdict allows it, the button sends a code,
 * hides the keypad, reuses the phone field for the code and shows a password field and a resend
 * countdown. A second press submits, and the *2 handlers move to the UI thread to hide loading and
 * either navigate or toast.
 */
package com.obrilor.sdk.internal.ui;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.util.AppInfo;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.CountdownTimer;
import com.obrilor.sdk.util.IconFont;
import com.obrilor.sdk.util.NetworkUtils;
import com.obrilor.sdk.util.RegisterStats;
import com.obrilor.sdk.account.R;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.AccountRequest;
import com.obrilor.sdk.internal.model.request.PhoneRequest;
import com.obrilor.sdk.internal.model.response.BaseResponse;
import com.obrilor.sdk.internal.model.response.PhoneStateResponse;
import com.obrilor.sdk.internal.task.AccountTaskManager;

import java.util.Locale;

/**
 * The action button (button_1) carries two tags. Its plain tag holds a string resource id naming
 * the current step: get code, register, bind or set password. The keyed tag
 * R.integer.btn_tag_state holds the check verdict: 2 for an incomplete or edited number, 3 when
 * the number is taken in modules 1 and 2, 4 when it is unregistered in module 3, and 1 when the
 * step may go on. The keyed setTag requires a resource id as its key, hence the R.integer id.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = RegisterFragment.class.getSimpleName();

    /**
     * Holds the number across both phases. The field initializer is overwritten by the
     * constructor, so the one- and no-argument constructors leave it null, which initViews reads
     * as no prefilled number. Once the code phase starts it is no longer updated, because the
     * watcher is removed.
     */
    private String phoneNumber = "";
    /**
     * Last state returned by checkPhoneNumberState2. It is reset to -1 whenever the number drops
     * below 11 characters or a digit is deleted, so -1 means there is no result for the current
     * input.
     */
    private int phoneState = -1;
    /**
     * Chooses the flow, 1, 2 or 3, as described at the one-argument constructor. It picks the
     * title, the code request, how the check result is judged, the submit call and the page-shown
     * stat. Other values match none of those branches except the final else that sets the
     * set-password step.
     */
    private int module;

    /**
     * Kept in a field so the code phase can detach it. Otherwise typing the verification code into
     * the same EditText would overwrite phoneNumber and start registration checks on the code.
     */
    private TextWatcher phoneWatcher;
    private TextView phoneTips;
    private TextView pwdTips;

    /**
     * Container for the keypad keys created at runtime; it is hidden once the code phase begins,
     * which also makes the delete key unreachable there.
     */
    private RelativeLayout dialContainer;
    private EditText phoneInput;
    private Button actionButton;
    private EditText passwordInput;
    private Button countdownButton;

    /**
     * A new timer is created each time the code phase starts or a code is resent, and it drives
     * countdownButton. The register and bind success handlers cancel it before leaving the page.
     */
    private CountdownTimer countdownTimer;

    /**
     * 用于注册
     */
    public RegisterFragment(){
        // Delegates with module 1, so the fragment opens in register mode with no prefilled
        // number.
        this(1);
    }

    /**
     * 用于注册/完善账户/重置密码
     * @param module 模块，1 注册，2 完善账户，3 重置密码
     */
    public RegisterFragment(int module){
        // Passes a null number, so initViews skips both the prefill and the immediate check.
        this(module, null);
    }

    /**
     * Only stores the values. Views are built later in onCreateView, where a number given here is
     * shown and, if it has exactly 11 characters, checked.
     */
    public RegisterFragment(int module, String phoneNumber){
        this.module = module;
        this.phoneNumber = phoneNumber;
    }

    /**
     * Builds one keypad key with its text size in pixels. The label is also stored as the view
     * tag, which onClick casts to String and appends to the phone field, so for digit keys the tag
     * must stay the digit text. Every key uses this fragment as its click listener.
     */
    private Button createKeyButton(int id, String tag, int textSize, ColorStateList colorStateList, int drawableId, View.OnClickListener l) {
        Button button = new Button(getActivity());
        button.setText(tag);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        button.setTextColor(colorStateList);
        button.setTag(tag);
        button.setId(id);
        button.setOnClickListener(l);
        button.setBackgroundResource(drawableId);
        return button;
    }


    /**
     * Failure path for the bind request. It posts to the UI thread and checks the activity both
     * before posting and inside the Runnable, because the fragment can detach in between; in
     * either case it only logs. The host must be a BaseActivity for the cast that hides the
     * loading indicator shown by onClick.
     */
    private void onBoundFailed2(final int errCode, final String msg) {

        final Activity activity = getActivity();
        if(null == activity){
            Log.i(TAG, "onBoundFailed(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Activity activity = getActivity();
                if(null == activity){
                    Log.i(TAG, "onBoundFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity)activity).showLoading(false);
                // Shows the raw errCode in the toast, while the register and reset failure
                // handlers map codes to string resources.
                Toast.makeText(activity, "reguster failed, errCode=" + errCode, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onBoundFailed(), errCode=" + errCode + ", msg=" + msg);
            }
        });

    }


    /**
     * Sends a code for the given number: modules 1 and 2 call sendSmsCode and module 3 calls
     * sendFunCode. The null callback means the outcome is not observed here, and for any other
     * module nothing is sent.
     */
    private void requestVerifyCode(String phoneNumber){

        if(1 == module || 2 == module){

            PhoneRequest request = new PhoneRequest(phoneNumber);
            AccountTaskManager.getInstance().sendSmsCode(request, null);

        } else if(3 ==module){

            PhoneRequest request = new PhoneRequest(phoneNumber);
            AccountTaskManager.getInstance().sendFunCode(request, null);
        }
    }

    /**
     * Binds the layout views, sets the title by module, gives both inputs 32px hints, puts the
     * action button into its get-code step with state 2, builds the keypad, then prefills and
     * checks any given number. The watcher is added last so the prefill's setText does not fire
     * it, which is why checkPhoneNumberState2 is called directly for an 11-character prefill.
     */
    private void initViews(View view){

        TextView titleTv = (TextView)view.findViewById(R.id.setting_title);
        if(module == 1){
            titleTv.setText(R.string.label_account_register);
        }else if(module == 2){
            titleTv.setText(R.string.label_account_bound);
        }else if(module == 3){
            titleTv.setText(R.string.label_find_pwd);
        }
        TextView subTitleTv = (TextView)view.findViewById(R.id.setting_subtitle);
        // Reads the ro.build.brand system property, which decides below whether the subtitle is
        // blanked or may be replaced.
        String manufacturer = SystemProperties.get("ro.build.brand");
        // For these brand strings the subtitle is always blanked. Otherwise it is set only when
        // the device is a FunTV one and the app name matches. Lowercasing makes the match
        // case-insensitive.
        if(null != manufacturer && (manufacturer.toLowerCase(Locale.getDefault()).contains("cvte") || 
                manufacturer.toLowerCase(Locale.getDefault()).contains("cultraview") || 
                manufacturer.toLowerCase(Locale.getDefault()).contains("toptech"))){
            subTitleTv.setText("");
        }else if(CheckUtils.isFunTvPlatform(getActivity())){
            String appName = AppInfo.getAppName(getActivity());
            if(null != appName && appName.contains("obrilor")){
                subTitleTv.setText(R.string.label_login_subtitle_fun);
            }
        }

        phoneInput = (EditText) view.findViewById(R.id.edittext_1);
        passwordInput = (EditText) view.findViewById(R.id.edittext_2);

        phoneTips = (TextView)view.findViewById(R.id.edittext_1_tips);
        pwdTips = (TextView)view.findViewById(R.id.pwd_tips);

        dialContainer = (RelativeLayout)view.findViewById(R.id.dial_container);
        actionButton = (Button) view.findViewById(R.id.button_1);
        countdownButton = (Button) view.findViewById(R.id.button_2);

        Resources resources = getResources();

        int size32px = resources.getDimensionPixelSize(R.dimen.common_32px_text_size);

        SpannableString spannableString = new SpannableString(resources.getString(R.string.hint_register_input_username));
        // With dip set to false, AbsoluteSizeSpan treats size32px as raw pixels, so the whole hint
        // renders at that size whatever the EditText's text size is.
        spannableString.setSpan(new AbsoluteSizeSpan(size32px, false), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString spannedString = new SpannedString(spannableString);
        phoneInput.setHint(spannedString);

        spannableString = new SpannableString(resources.getString(R.string.hint_input_password));
        spannableString.setSpan(new AbsoluteSizeSpan(size32px, false), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannedString = new SpannedString(spannableString);
        passwordInput.setHint(spannedString);

        // Not focusable, so digits arrive only through the keypad; the code phase makes it
        // focusable again so the code can be typed. The password field and its tips stay hidden
        // until then.
        phoneInput.setFocusable(false);
        passwordInput.setVisibility(View.GONE);

        pwdTips.setVisibility(View.GONE);

        // The plain tag marks the first step; onClick reads it back with a cast to Integer.
        actionButton.setTag(R.string.label_get_verifycode);
        actionButton.setOnClickListener(this);
        // State 2 blocks the get-code step until a full number has been checked.
        actionButton.setTag(R.integer.btn_tag_state, 2);

        countdownButton.setOnClickListener(this);

        setupKeypad();

        // A prefill shorter than 11 characters leaves state 2, so the user must type the remaining
        // digits, and those go through the watcher.
        if(null != phoneNumber){
            phoneInput.setText(phoneNumber);
            if(11 == phoneNumber.length()){
                checkPhoneNumberState2();
            }
        }

        phoneWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps phoneNumber in step with every edit during the phone phase, including
                // keypad appends and the delete key's setText.
                phoneNumber = s.toString();

                int len = s.length();
                // Example: the 11th digit of 12345678901 makes len 11 and starts a check. Below 11
                // the button returns to state 2 and the stored state is cleared, so a new answer
                // is needed. Lengths above 11 do nothing here, and the keypad never appends past
                // 11.
                if(11 > len){
                    actionButton.setTag(R.integer.btn_tag_state, 2);
                    phoneState = -1;
                }else if(11 == len){
                    checkPhoneNumberState2();
                }
                Log.i("xiaoming", "1,mPhoneNumber = " + s);
            }
        };

        phoneInput.addTextChangedListener(phoneWatcher);
    }



    /**
     * Lays out ten digit keys and a delete key in a RelativeLayout. Keys 1 to 6 form the first
     * row, each RIGHT_OF the one before with a left margin. Key 7 goes BELOW 1 and aligns left,
     * then 8, 9, 0 and delete follow with RIGHT_OF and ALIGN_TOP, giving a second row of 7 8 9 0
     * delete. Each key is anchored by the id of the key before it, so ids and creation order must
     * stay matched.
     */
    private void setupKeypad(){

        Resources resources = getResources();
        int width = resources.getDimensionPixelSize(R.dimen.editbox_height);
        int height = resources.getDimensionPixelSize(R.dimen.editbox_height);
        int margin = resources.getDimensionPixelSize(R.dimen.dimen_012px);
        int textSize = resources.getDimensionPixelSize(R.dimen.common_48px_text_size);
        // One selector-based colour list is shared by all keys for their text colour.
        ColorStateList colorStateList = resources.getColorStateList(R.drawable.selector_btn_color);

        Button digital1 = createKeyButton(R.id.digital_1, "1", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(width, height);
        lp1.alignWithParent = true;
        dialContainer.addView(digital1, lp1);
        // Key 1 takes the initial focus, since the phone field itself is not focusable.
        digital1.requestFocus();

        Button digital2 = createKeyButton(R.id.digital_2, "2", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(width, height);
        lp2.addRule(RelativeLayout.RIGHT_OF, R.id.digital_1);
        lp2.leftMargin = margin;
        dialContainer.addView(digital2, lp2);

        Button digital3 = createKeyButton(R.id.digital_3, "3", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(width, height);
        lp3.addRule(RelativeLayout.RIGHT_OF, R.id.digital_2);
        lp3.leftMargin = margin;
        dialContainer.addView(digital3, lp3);

        Button digital4 = createKeyButton(R.id.digital_4, "4", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(width, height);
        lp4.addRule(RelativeLayout.RIGHT_OF, R.id.digital_3);
        lp4.leftMargin = margin;
        dialContainer.addView(digital4, lp4);

        Button digital5 = createKeyButton(R.id.digital_5, "5", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(width, height);
        lp5.addRule(RelativeLayout.RIGHT_OF, R.id.digital_4);
        lp5.leftMargin = margin;
        dialContainer.addView(digital5, lp5);

        Button digital6 = createKeyButton(R.id.digital_6, "6", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(width, height);
        lp6.addRule(RelativeLayout.RIGHT_OF, R.id.digital_5);
        lp6.leftMargin = margin;
        dialContainer.addView(digital6, lp6);

        Button digital7 = createKeyButton(R.id.digital_7, "7", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp7 = new RelativeLayout.LayoutParams(width, height);
        lp7.addRule(RelativeLayout.BELOW, R.id.digital_1);
        lp7.addRule(RelativeLayout.ALIGN_LEFT, R.id.digital_1);
        lp7.topMargin = margin;
        dialContainer.addView(digital7, lp7);

        Button digital8 = createKeyButton(R.id.digital_8, "8", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(width, height);
        lp8.addRule(RelativeLayout.RIGHT_OF, R.id.digital_7);
        lp8.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_7);
        lp8.leftMargin = margin;
        dialContainer.addView(digital8, lp8);

        Button digital9 = createKeyButton(R.id.digital_9, "9", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(width, height);
        lp9.addRule(RelativeLayout.RIGHT_OF, R.id.digital_8);
        lp9.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_8);
        lp9.leftMargin = margin;
        dialContainer.addView(digital9, lp9);

        Button digital0 = createKeyButton(R.id.digital_0, "0", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        RelativeLayout.LayoutParams lp0 = new RelativeLayout.LayoutParams(width, height);
        lp0.addRule(RelativeLayout.RIGHT_OF, R.id.digital_9);
        lp0.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_9);
        lp0.leftMargin = margin;
        dialContainer.addView(digital0, lp0);

        // The delete key is wider (del_btn_width), keeps the digit height and uses a larger text
        // size. Its label is a glyph drawn with the icon font typeface set below.
        textSize = resources.getDimensionPixelSize(R.dimen.common_64px_text_size);
        width = resources.getDimensionPixelSize(R.dimen.del_btn_width);
        Button delete = createKeyButton(R.id.dial_delete, "\uE7F4", textSize, colorStateList, R.drawable.selector_number_bg, RegisterFragment.this);
        delete.setTypeface(IconFont.getTypeface(getActivity()));
        RelativeLayout.LayoutParams lpDel = new RelativeLayout.LayoutParams(width, height);
        lpDel.addRule(RelativeLayout.RIGHT_OF, R.id.digital_0);
        lpDel.addRule(RelativeLayout.ALIGN_TOP, R.id.digital_0);
        lpDel.leftMargin = margin;
        dialContainer.addView(delete, lpDel);
    }


    /**
     * Register failure path, with the same threading and detach checks as the bind failure. Codes
     * 439 and 428 pick specific messages and any other code falls back to toast_register_failed.
     */
    private void onRegisterFailed2(final int errCode, final String msg) {

        final Activity activity = getActivity();
        if(null == activity){
            Log.i(TAG, "onRegisterFailed(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Activity activity = getActivity();
                if(null == activity){
                    Log.i(TAG, "onRegisterFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity)activity).showLoading(false);

                // Example: errCode 428 skips the 439 branch, selects
                // toast_register_failed_code_err, and that resource id is toasted.
                int errCode2 = R.string.toast_register_failed;
                if(439 == errCode){
                    errCode2 = R.string.toast_register_failed_registered;
                }else if(428 == errCode){
                    errCode2 = R.string.toast_register_failed_code_err;
                }
                Toast.makeText(activity, errCode2, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onRegisterFailed(), errCode=" + errCode + ", msg=" + msg);
            }
        });

    }



    /**
     * Asks for the registration state of phoneNumber and, on the UI thread, turns it into tips
     * text and the button state. Register blocks states 2 and 3, bind blocks only 3, and reset
     * allows 2 and 3 but marks anything else as state 4. onFailure does nothing, so a failed check
     * leaves the button in state 2 and get-code stays blocked.
     */
    private void checkPhoneNumberState2(){
        Log.i("xiaoming", "mPhoneNumber = " + phoneNumber);

        PhoneRequest request = new PhoneRequest(phoneNumber);
        AccountTaskManager.getInstance().checkRegistered(request, new ResponseCallback() {

            @Override
            public void onSuccess(Object who) {
                onStateChecked((PhoneStateResponse)who);
            }

            // Called from onSuccess; it posts the UI update and gives up with a log if the
            // fragment is detached.
            public void onStateChecked(final PhoneStateResponse response) {

                final Activity activity = getActivity();
                if(null == activity){
                    Log.i(TAG, "checkPhoneNumberState(), getActivity() is null.");
                    return;
                }

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        Log.i("xiaoming", "mModule = " + module + ", state = " + response.getState());
                        // Example: in module 2 a response state of 2 hides the tip and sets button
                        // state 1, so a code may be sent. In module 1 the same response shows
                        // tips_phone_registered and sets state 3.
                        phoneState = response.getState();

                        // 状态 3、2 表示手机号已注册
                        if(1 == module){
                            if(3 == response.getState() || 2 == response.getState()){
                                phoneTips.setText(R.string.tips_phone_registered);
                                phoneTips.setVisibility(View.VISIBLE);
                                actionButton.setTag(R.integer.btn_tag_state, 3);
                            }else{
                                phoneTips.setVisibility(View.GONE);
                                actionButton.setTag(R.integer.btn_tag_state, 1);
                            }
                        }else if(2 == module){
                            if(3 == response.getState()){
                                phoneTips.setText(R.string.tips_phone_registered);
                                phoneTips.setVisibility(View.VISIBLE);
                                actionButton.setTag(R.integer.btn_tag_state, 3);
                            }else{
                                phoneTips.setVisibility(View.GONE);
                                actionButton.setTag(R.integer.btn_tag_state, 1);
                            }
                        }else if(3 == module){
                            if(3 == response.getState() || 2 == response.getState()){
                                phoneTips.setVisibility(View.GONE);
                                actionButton.setTag(R.integer.btn_tag_state, 1);
                            }else{
                                phoneTips.setText(R.string.tips_phone_unregistered);
                                phoneTips.setVisibility(View.VISIBLE);
                                actionButton.setTag(R.integer.btn_tag_state, 4);
                            }
                        }
                    }
                });

            }


            @Override
            public void onFailure(int errCode, String msg) {

            }
        });
    }


    /**
     * Reset failure path, with the same threading and detach checks as the other handlers. Codes
     * 427 and 400 map to specific messages and anything else to toast_reset_password_failed.
     */
    private void onFindPwdFailed2(final int errCode, final String msg) {

        final Activity activity = getActivity();
        if(null == activity){
            Log.i(TAG, "onFindPwdFailed(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Activity activity = getActivity();
                if(null == activity){
                    Log.i(TAG, "onFindPwdFailed(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity)activity).showLoading(false);
                int errCode2 = R.string.toast_reset_password_failed;
                // Example: errCode 427 selects toast_reset_password_failed_unregister and skips
                // the 400 branch.
                if(427 == errCode){
                    errCode2 = R.string.toast_reset_password_failed_unregister;
                }else if(400 == errCode){
                    errCode2 = R.string.toast_reset_password_failed_code_err;
                }

                Toast.makeText(activity, errCode2, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onRegisterFailed(), errCode=" + errCode + ", msg=" + msg);
            }
        });
    }



    /**
     * Bind success: stops the countdown, hides loading and asks the host to show its pay page.
     */
    private void onBoundSuccess2() {

        final Activity activity = getActivity();
        if(null == activity){
            Log.i(TAG, "onBoundSuccess(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Cancelling before the activity check stops the timer even when the fragment has
                // already detached.
                if(null != countdownTimer) countdownTimer.cancel();
                Activity activity = getActivity();
                if(null == activity){
                    Log.i(TAG, "onBoundSuccess(), run(), getActivity() is null.");
                    return;
                }
                ((BaseActivity)activity).showLoading(false);
                ((BaseActivity)activity).showPayPage();
            }
        });
    }


    /**
     * Register success: stops the countdown and replaces this fragment with a LoginFragment given
     * phoneNumber, which still holds the number from the phone phase.
     */
    private void onRegisterSuccess2() {
        final Activity activity = getActivity();
        if(null == activity){
            Log.i(TAG, "onRegisterSuccess(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if(null != countdownTimer) countdownTimer.cancel();
                Activity activity = getActivity();
                if(null == activity){
                    Log.i(TAG, "onRegisterSuccess(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity)activity).showLoading(false);
                ((BaseActivity)activity).replaceFragment(new LoginFragment(phoneNumber));

            }
        });
    }



    /**
     * Reset success: hides loading, opens a LoginFragment with the same number and shows a long
     * confirmation toast.
     */
    private void onFindPwdSuccess2() {

        final Activity activity = getActivity();
        if(null == activity){
            Log.i(TAG, "onFindPwdSuccess(), getActivity() is null.");
            return;
        }

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Activity activity = getActivity();
                if(null == activity){
                    Log.i(TAG, "onFindPwdSuccess(), run(), getActivity() is null.");
                    return;
                }

                ((BaseActivity)activity).showLoading(false);
                ((BaseActivity)activity).replaceFragment(new LoginFragment(phoneNumber));

                Toast.makeText(activity, R.string.toast_reset_password_success, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dispatches all clicks. Digit keys and delete edit the number in the phone phase, button_1
     * runs whichever step its plain tag names, and button_2 resends the code.
     */
    @Override
    public void onClick(View v) {

        int id = v.getId();
        if(R.id.digital_0 == id || R.id.digital_1 == id || R.id.digital_2 == id
                || R.id.digital_3 == id || R.id.digital_4 == id || R.id.digital_5 == id
                || R.id.digital_6 == id || R.id.digital_7 == id || R.id.digital_8 == id
                || R.id.digital_9 == id){

            String content = phoneInput.getEditableText().toString();
            // Caps input at 11 characters. append fires the watcher, so the 11th digit starts the
            // registration check.
            if (null == content || 11 > content.length()) {
                phoneInput.append((String) v.getTag());
            }

            Log.i("xiaoming", "2,mPhoneNumber = " + phoneNumber);
        }else if(R.id.dial_delete == id){

            // Removes the last character, then setText fires the watcher again. The state is also
            // reset here (button state 2, tips hidden, phoneState -1), which forces a new check
            // once 11 digits are back. Empty input is ignored.
            Editable editable = phoneInput.getEditableText();
            if (!TextUtils.isEmpty(editable)) {
                int end = editable.length();
                int start = end - 1;
                editable.delete(start, end);
                phoneInput.setText(editable);
                phoneNumber = editable.toString();
                phoneTips.setVisibility(View.GONE);
                actionButton.setTag(R.integer.btn_tag_state, 2);
                phoneState = -1;
            }
        }else if(R.id.button_1 == id){

            // The network is checked before any step, so no toast about the number appears while
            // offline.
            if(!NetworkUtils.isNetworkAvailable(getActivity())){
                Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                return;
            }

            // Unboxes the step tag. It is always set through setTag with an int resource id, so
            // the cast holds.
            int tag = (Integer)v.getTag();

            if(R.string.label_get_verifycode == tag){

                int tag2 = (Integer)v.getTag(R.integer.btn_tag_state);
                // Guards against sending a code. State 2 means no completed check, 3 in modules 1
                // and 2 means the number is taken, and 4 in module 3 means it is unregistered;
                // state 1 goes on. The toasts reuse the tips strings with their first character
                // removed.
                if(2 == tag2){
                    Toast.makeText(getActivity(), R.string.tips_phone_invalid, Toast.LENGTH_LONG).show();
                    return;
                }else if((1 == module || 2 == module)
                        && 3 == tag2){
                    Toast.makeText(getActivity(), getActivity().getString(R.string.tips_phone_registered).substring(1),
                            Toast.LENGTH_LONG).show();
                    return;
                }else if(3 ==module && 4 == tag2){
                    Toast.makeText(getActivity(), getActivity().getString(R.string.tips_phone_unregistered).substring(1),
                            Toast.LENGTH_LONG).show();
                    return;
                }

                // The code is requested before the UI switches, and the send result is not waited
                // for.
                requestVerifyCode(phoneNumber);

                Resources resources = getResources();


                // Enters the code phase: hides the keypad and detaches the watcher before clearing
                // the field, so phoneNumber keeps the number. The field is then made focusable so
                // the code can be typed into it.
                dialContainer.setVisibility(View.GONE);
                phoneInput.removeTextChangedListener(phoneWatcher);
                phoneInput.setFocusable(true);
                phoneInput.setText("");
                phoneInput.requestFocus();

                int size32px = resources.getDimensionPixelSize(R.dimen.common_32px_text_size);

                // The hint is formatted with the number, so the code field shows which phone the
                // code was sent to.
                SpannableString spannableString = new SpannableString(resources.getString(R.string.hint_input_funcode, phoneNumber));
                spannableString.setSpan(new AbsoluteSizeSpan(size32px, false), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                SpannedString spannedString = new SpannedString(spannableString);
                phoneInput.setHint(spannedString);

                passwordInput.setVisibility(View.VISIBLE);
                passwordInput.setText("");
                // Module 2 asks for the existing password; the other modules ask for a new one.
                if(2 == module){

                    spannableString = new SpannableString(resources.getString(R.string.hint_input_password));
                }else{
                    spannableString = new SpannableString(resources.getString(R.string.hint_set_password));
                }
                spannableString.setSpan(new AbsoluteSizeSpan(size32px, false), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedString = new SpannedString(spannableString);
                passwordInput.setHint(spannedString);

                // Rewrites the plain tag to this module's submit step, with module 3 and any other
                // value getting set-password. The keyed state tag is left alone, and the submit
                // steps do not read it.
                if(1 == module){

                    actionButton.setText(R.string.label_register);
                    actionButton.setTag(R.string.label_register);
                }else if(2 == module){

                    actionButton.setText(R.string.label_bound);
                    actionButton.setTag(R.string.label_bound);
                }else{
                    actionButton.setText(R.string.label_set_password);
                    actionButton.setTag(R.string.label_set_password);
                }

                // Shows the resend button and starts its countdown; button_2 restarts it later.
                countdownButton.setVisibility(View.VISIBLE);
                countdownTimer = new CountdownTimer(getActivity(), countdownButton);
                countdownTimer.start();
            }else if(R.string.label_register == tag){

                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                // In this phase phoneInput holds the code, while the number comes from the
                // phoneNumber field. The code is only checked for being empty, and the password
                // must pass CheckUtils.isValidPassword.
                String verifyCode = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                if(TextUtils.isEmpty(verifyCode)){
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                }
                if(!CheckUtils.isValidPassword(password)){
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                // Submits the registration through loginByAccount. Success leads to LoginFragment
                // and failure to the error mapping, and both report RegisterStats with the number.
                // Loading is shown after the call is made and hidden by whichever handler runs.
                AccountRequest request = new AccountRequest(phoneNumber, password, verifyCode);
                AccountTaskManager.getInstance().loginByAccount(request, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object who) {
                        onRegisterResponse((BaseResponse)who);
                    }

                    public void onRegisterResponse(BaseResponse response) {
                        onRegisterSuccess2();
                        RegisterStats.reportRegisterSuccess(getActivity(), phoneNumber);
                    }


                    @Override
                    public void onFailure(int errCode, String msg) {
                        onRegisterFailed2(errCode, msg);
                        RegisterStats.reportRegisterFailed(getActivity(), phoneNumber, errCode);
                    }
                });

                ((BaseActivity)getActivity()).showLoading(true);

            }else if(R.string.label_bound == tag){

                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                String verifyCode = phoneInput.getText().toString();
                String password = passwordInput.getText().toString();
                if(TextUtils.isEmpty(verifyCode)){
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                }
                if(!CheckUtils.isValidPassword(password)){
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                // Submits the bind through transferAccount; this module reports no stats.
                AccountRequest request = new AccountRequest(phoneNumber, password, verifyCode);
                AccountTaskManager.getInstance().transferAccount(request, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object who) {
                        onBoundResponse((BaseResponse)who);
                    }

                    public void onBoundResponse(BaseResponse response) {
                        onBoundSuccess2();
                    }


                    @Override
                    public void onFailure(int errCode, String msg) {
                        onBoundFailed2(errCode, msg);
                    }
                });

                ((BaseActivity)getActivity()).showLoading(true);

            }else if(R.string.label_set_password == tag){

                if(!NetworkUtils.isNetworkAvailable(getActivity())){
                    Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                    return;
                }

                String verifyCode = phoneInput.getText().toString();
                String newPassword = passwordInput.getText().toString();
                if(TextUtils.isEmpty(verifyCode)){
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_code, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_code));
                    return;
                }
                if(!CheckUtils.isValidPassword(newPassword)){
                    Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT).show();
                    Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
                    return;
                }

                // Submits the reset through loginByPassword with the new password; both outcomes
                // report reset stats with the number.
                AccountRequest request = new AccountRequest(phoneNumber, newPassword, verifyCode);
                AccountTaskManager.getInstance().loginByPassword(request, new ResponseCallback() {

                    @Override
                    public void onSuccess(Object who) {
                        onResetResponse((BaseResponse)who);
                    }

                    public void onResetResponse(BaseResponse response) {
                        onFindPwdSuccess2();
                        RegisterStats.reportResetSuccess(getActivity(), phoneNumber);
                    }


                    @Override
                    public void onFailure(int errCode, String msg) {
                        onFindPwdFailed2(errCode, msg);
                        RegisterStats.reportResetFailed(getActivity(), phoneNumber, errCode);
                    }
                });

                ((BaseActivity)getActivity()).showLoading(true);

            }
        }else if(R.id.button_2 == id) {

            // Resend: requests a new code for the stored number and replaces the running timer
            // with a fresh one, so the countdown restarts from the beginning.
            if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onClick(), " + getActivity().getString(R.string.toast_invalid_network));
                return;
            }

            requestVerifyCode(phoneNumber);

            countdownTimer.cancel();
            countdownTimer = new CountdownTimer(getActivity(), countdownButton);
            countdownTimer.start();
        }
    }

    /**
     * Inflates without attaching, since the fragment manager adds the view itself. It builds the
     * views before reporting the page as shown, and module 2 reports nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        initViews(view);

        if(1 == module){
            RegisterStats.reportRegisterPageShown(getActivity());
        }else if(3 == module){
            RegisterStats.reportResetPageShown(getActivity());
        }

        return view;
    }

}
