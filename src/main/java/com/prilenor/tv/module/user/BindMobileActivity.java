/*
 * An Android TV screen that binds a mobile number to the signed-in account in two server calls:
 * sending a verification code, then submitting number and code. Text watchers keep the get-code
 * and commit buttons enabled only when the inputs are complete, and key listeners move focus
 * forward on Enter so the form works with a remote. A successful code request starts a countdown
 * on a timer task that keeps the get-code button disabled and shows the seconds left, posting each
 * UI change to the main thread. A successful bind returns RESULT_OK and closes the screen.
 */
package com.prilenor.tv.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrizo.core.account.AccountManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.ViewUtil2;
import com.talrizo.core.util.TimerUtil;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;

import java.util.TimerTask;

@Deprecated
public class BindMobileActivity extends BaseActivityTV {

    private EditText mobileInput;
    private EditText verifyCodeInput;
    private Button commitButton;
    private Button getCodeButton;

    private TimerTask countdownTask;
    private int countdown;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_mobile_bind);
        mobileInput = (EditText) findViewById(R.id.mobile);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);

        getCodeButton = (Button)findViewById(R.id.get_code_btn);
        commitButton = (Button)findViewById(R.id.commit_btn);
        // Both fields start empty, so neither action is allowed until the text watchers below
        // enable them.
        getCodeButton.setEnabled(false);
        commitButton.setEnabled(false);

        mobileInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_ENTER){
                    // Enter only moves focus once the number is exactly 11 characters; returning
                    // false leaves the key to normal handling.
                    if(mobileInput.length() == 11){
                        getCodeButton.requestFocus();
                    }
                }
                return false;
            }
        });

        getCodeButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_ENTER){
                    // Only ACTION_DOWN sends the code, so one press makes one request, while
                    // returning true consumes both down and up so focus does not move on.
                    if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && mobileInput.length() == 11){
                        onGetVerifyCodeClicked(view);
                    }
                    return true;
                }
                return false;
            }
        });

        verifyCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_ENTER){
                    if(verifyCodeInput.length() > 0){
                        commitButton.requestFocus();
                    }
                }
                return false;
            }
        });

        commitButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                if(i==KeyEvent.KEYCODE_ENTER){
                    // The same input checks as updateCommitState are repeated here, so Enter
                    // cannot submit an incomplete form.
                    if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && mobileInput.length() == 11 && verifyCodeInput.length() > 0){
                        onCommitClicked(view);
                    }
                    return true;
                }
                return false;
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Truncates input past 11 characters, for example a pasted 12-digit string keeps
                // its first 11. setText calls this method again with 11 characters, which stops
                // there, and the cursor is put back at the end.
                if(charSequence.length() > 11){
                    mobileInput.setText(charSequence.subSequence(0, 11));
                    mobileInput.setSelection(mobileInput.length());
                }
                updateCommitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The get-code button depends only on the number being exactly 11 characters.
                getCodeButton.setEnabled(mobileInput.length() == 11);
            }
        });

        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateCommitState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }

    private void updateCommitState(){
        // Commit needs an 11-character number and any non-empty code.
        commitButton.setEnabled(mobileInput.getText().length() == 11 && verifyCodeInput.getText().length() > 0);
    }

    private String getMobile() {
        return mobileInput.getText().toString();
    }

    private String getVerifyCode() {
        return verifyCodeInput.getText().toString();
    }

    /**
     * Restarts the 60-second lockout; countdown is shared with the task and read by its
     * main-thread label updates.
     */
    private void startCountdown(){
        countdown = 60;
        // Cancelling the old task keeps two tasks from decrementing the same countdown.
        if(countdownTask != null){
            countdownTask.cancel();
        }
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread because this runs inside a network callback.
                getCodeButton.setEnabled(false);
            }
        });
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                // Each run lowers the count by one; starting from 60, the sixtieth run reaches 0.
                // The clamp keeps the label from showing a negative value.
                countdown--;
                if(countdown < 0){
                    countdown = 0;
                }

                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeButton.setText(countdown + "s");
                    }
                });

                // At zero the task cancels itself and the button is enabled again with its
                // original label.
                if(countdown == 0){
                    cancel();
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            getCodeButton.setEnabled(true);
                            getCodeButton.setText(R.string.get_verify_code);
                        }
                    });
                }

            }
        };
        TimerUtil.schedule(countdownTask, 0, 1000);
    }

    /**
     * Shows loading until the reply comes; on success starts the countdown and opens the keyboard
     * on the code field, otherwise shows the error carried by the response.
     */
    public void onGetVerifyCodeClicked(View view) {
        showLoading();
        AccountManager.getInstance().sendVerifyCode(getSelf(), getMobile(), false, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse ret) {
                hideLoading();
                if (response.isOk() && ret != null && ret.isSuccess()) {
                    startCountdown();
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil2.showKeyboard(getSelf(), verifyCodeInput);
                        }
                    });

                } else {
                    showResultError(ret);
                }
            }
        });
    }

    public void onCommitClicked(View view) {
        showLoading();
        // The two null arguments are passed as they stand; the result is OK only when both the
        // HTTP response and the body report success.
        AccountManager.getInstance().bindMobile(this, getMobile(), getVerifyCode(), null, null, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse ret) {
                hideLoading();
                if (response.isOk()) {
                    if (ret != null && ret.isSuccess()) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showResultError(ret);
                    }
                } else {
                    showResultError(ret);
                }
            }
        });
    }
}
