/*
 * Drives a TV-remote form that collects an 11-character mobile number, a verification code and a 6
 * to 20 character password, then submits them through AccountManager. The intent extra
 * "activity_flow_type" picks one of three submit paths in onRegistClicked, and "activity_title"
 * can override the heading. Key listeners move focus from field to field on ENTER. Text watchers
 * trim input and keep both buttons' enabled state in step with the field lengths. A successful
 * code request starts a 60-second countdown on the code button. Each submit path shows a loading
 * indicator, chains any follow-up login inside the callback, and on success sets RESULT_OK and
 * finishes.
 */
package com.prilenor.tv.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrizo.core.account.AccountManager;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.UserResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.TimerUtil;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;

import java.util.TimerTask;

/**
 * 手机号注册 / 重置密码页面
 */
@Deprecated
public class MobileRegisterActivity extends BaseActivityTV {

    private TextView titleView, protocolView;
    private EditText mobileInput, verifyCodeInput, passwordInput;
    private Button getCodeButton, commitButton;

    /**
     * Selects the submit path: 2 calls loginByMobile then loginByUsername, 3 calls
     * loginByThirdParty, and any other value, including the default 1, calls loginByAccount then
     * loginByUsername.
     */
    private int flowType = 1;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_mobile_register);

        titleView = (TextView) findViewById(R.id.title);
        mobileInput = (EditText) findViewById(R.id.mobile);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        passwordInput = (EditText) findViewById(R.id.password);
        getCodeButton = (Button) findViewById(R.id.get_code_btn);
        commitButton = (Button) findViewById(R.id.commit_btn);
        protocolView = (TextView) findViewById(R.id.register_protocol);

        // Both buttons start disabled; the text watchers below enable them once the input meets
        // the length rules.
        getCodeButton.setEnabled(false);
        commitButton.setEnabled(false);

        // The extra title is read here but applied after the flow type, so a non-empty title
        // replaces the heading that flow 2 sets.
        String title = getIntent().getStringExtra("activity_title");

        flowType = getIntent().getIntExtra("activity_flow_type", 1);
        // Flow 2 retitles the page and hides the protocol link; other flows keep the layout's
        // heading and link.
        if (flowType == 2) {
            titleView.setText("重置密码");
            protocolView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        mobileInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // ENTER moves focus to the code button only when exactly 11 characters are
                // entered, otherwise it shows a toast. Returning true consumes the key in both
                // cases, so the EditText's own ENTER handling does not run.
                if (v.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mobileInput.length() == 11) {
                        getCodeButton.requestFocus();
                    } else {
                        showCommonToast("请输入手机号！");
                    }
                    return true;
                }
                return false;
            }
        });
        getCodeButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (v.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // A code is requested only for an 11-character number; with any other length
                    // ENTER is still consumed and nothing happens.
                    if (mobileInput.length() == 11) {
                        onGetVerifyCodeClicked(v);
                    }
                    return true;
                }
                return false;
            }
        });
        verifyCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (v.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Any non-empty code lets focus move on to the password field; an empty one
                    // shows a toast instead.
                    if (verifyCodeInput.length() > 0) {
                        passwordInput.requestFocus();
                    } else {
                        showCommonToast("请输入验证码！");
                    }
                    return true;
                }
                return false;
            }
        });
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (v.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // A password shorter than 6 characters cannot advance to the commit button. An
                    // empty password is ignored silently, while 1 to 5 characters shows the
                    // too-short toast.
                    if (passwordInput.length() >= 6) {
                        commitButton.requestFocus();
                    } else if (passwordInput.length() > 0) {
                        showCommonToast("你所输入的密码低于6位！");
                    }
                    return true;
                }
                return false;
            }
        });
        commitButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (v.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // This guard is checked separately from the button's enabled state: mobile
                    // length 11, a non-empty code and a non-empty password.
                    if (mobileInput.length() == 11 && verifyCodeInput.length() > 0 && passwordInput.length() > 0) {
                        onRegistClicked(v);
                    }
                    return true;
                }
                return false;
            }
        });

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing or pasting past 11 characters replaces the text with its first 11.
                // setText re-enters this watcher with length 11, which does not truncate again,
                // and the selection is then moved after the last character.
                if (s.length() > 11) {
                    mobileInput.setText(s.subSequence(0, 11));
                    mobileInput.setSelection(mobileInput.length());
                }
                updateCommitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button follows only the mobile length: for example, 10 characters
                // disables it and 11 enables it.
                getCodeButton.setEnabled(mobileInput.length() == 11);
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Caps the password at 20 characters in the same way the mobile field is capped at
                // 11.
                if (s.length() > 20) {
                    passwordInput.setText(s.subSequence(0, 20));
                    passwordInput.setSelection(passwordInput.length());
                }
                updateCommitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        verifyCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCommitButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        protocolView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // With the pivot at the left edge and the vertical centre, the 1.2x focus zoom
                // grows to the right from the link's left side.
                v.setPivotX(0);
                v.setPivotY(v.getHeight() / 2);
                if (hasFocus) {
                    v.animate().scaleX(1.2f).scaleY(1.2f).start();
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).start();
                }
            }
        });
    }

    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {

    }

    private void updateCommitButton() {
        // Commit needs exactly 11 mobile characters, any code, and at least 6 password characters.
        // Together with the 20-character cap, accepted passwords are 6 to 20 characters long.
        commitButton.setEnabled(mobileInput.getText().length() == 11 && verifyCodeInput.getText().length() > 0 && passwordInput.getText().length() >= 6);
    }

    private String getMobile() {
        return mobileInput.getText().toString();
    }

    private String getVerifyCode() {
        return verifyCodeInput.getText().toString();
    }

    private String getPassword() {
        return passwordInput.getText().toString();
    }

    /**
     * The running countdown, replaced on each successful code request. The previous task is
     * cancelled before a new one is created, so the earlier task stops ticking.
     */
    private TimerTask countdownTask;

    /**
     * Seconds left. The timer task writes it, and the main-thread runnables read it to label the
     * button.
     */
    private int countdownSeconds;

    private void startCountdown() {
        // The counter is reset before the old task is cancelled, so a new request always restarts
        // from a full 60.
        countdownSeconds = 60;
        if (countdownTask != null) {
            countdownTask.cancel();
        }
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                getCodeButton.setEnabled(false);
            }
        });
        // The task is scheduled with no delay and a 1000 ms period, so the first tick runs at once
        // and turns 60 into 59. After 60 ticks the count reaches 0, the button shows "0s", the
        // task cancels itself, and the button is re-enabled with its original label.
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                // Clamps at zero so a tick that runs after the count reaches 0 cannot show a
                // negative number.
                if (countdownSeconds < 0) countdownSeconds = 0;
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getCodeButton.setText("" + countdownSeconds + "s");
                    }
                });
                if (countdownSeconds == 0) {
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
        TimerUtil.schedule(countdownTask, 0L, 1000L);
    }

    public void onGetVerifyCodeClicked(View v) {
        // The loading indicator is hidden first in every outcome. Only an ok HTTP status with a
        // success body starts the countdown and opens the keyboard on the code field; anything
        // else goes to showResultError.
        showLoading();
        AccountManager.getInstance().sendVerifyCode(getSelf(), getMobile(), false, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, final BaseResponse baseResponse) {
                hideLoading();
                if (response.isOk() && baseResponse != null && baseResponse.isSuccess()) {
                    startCountdown();
                    MainThread.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtil2.showKeyboard(getSelf(), verifyCodeInput);
                        }
                    });
                } else {
                    showResultError(baseResponse);
                }
            }
        });
    }

    public void onRegistClicked(View v) {
        // The loading indicator stays up across chained requests and is hidden only in each
        // terminal branch, so either a failed first call or the second call's response clears it.
        showLoading();
        if (flowType == 2) {
            // Submits number, password and code. On success a toast is shown and the same number
            // and password are used for a username login, which must also succeed before RESULT_OK
            // is returned.
            AccountManager.getInstance().loginByMobile(getSelf(), getMobile(), getPassword(), getVerifyCode(), new ApiTask.TypedCallback<BaseResponse>() {
                @Override
                public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, final BaseResponse baseResponse) {
                    if (response.isOk()) {
                        if (baseResponse != null && baseResponse.isSuccess()) {
                            ViewUtil2.showToast(getContext(), "重置密码成功！");
                            AccountManager.getInstance().loginByUsername(getSelf(), getMobile(), getPassword(), new ApiTask.TypedCallback<UserResponse>() {
                                @Override
                                public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, final UserResponse userResponse) {
                                    hideLoading();
                                    if (response.isOk()) {
                                        if (userResponse != null && userResponse.isSuccess()) {
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        } else {
                                            showResultError(userResponse);
                                        }
                                    } else {
                                        showResultError(userResponse);
                                    }
                                }
                            });
                        } else {
                            hideLoading();
                            showResultError(baseResponse);
                        }
                    } else {
                        hideLoading();
                        showResultError(baseResponse);
                    }
                }
            });
        } else if (flowType == 3) {
            // A single request with null as the fifth argument. Success re-initialises the app
            // through Navigator.initApp before returning RESULT_OK.
            AccountManager.getInstance().loginByThirdParty(getSelf(), getMobile(), getPassword(), getVerifyCode(), null, new ApiTask.TypedCallback<UserResponse>() {
                @Override
                public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, final UserResponse userResponse) {
                    hideLoading();
                    if (response.isOk()) {
                        if (userResponse != null && userResponse.isSuccess()) {
                            Navigator.initApp(getApplicationContext());

                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            showResultError(userResponse);
                        }
                    } else {
                        showResultError(userResponse);
                    }
                }
            });
        } else {
            // On success this shows a toast, logs in with the same number and password, then
            // re-initialises the app and returns RESULT_OK.
            AccountManager.getInstance().loginByAccount(getSelf(), getMobile(), getPassword(), getVerifyCode(), new ApiTask.TypedCallback<UserResponse>() {
                @Override
                public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, final UserResponse userResponse) {
                    if (response.isOk()) {
                        if (userResponse != null && userResponse.isSuccess()) {
                            ViewUtil2.showToast(getContext(), "注册成功！");
                            AccountManager.getInstance().loginByUsername(getSelf(), getMobile(), getPassword(), new ApiTask.TypedCallback<UserResponse>() {
                                @Override
                                public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, final UserResponse userResponse) {
                                    hideLoading();
                                    if (response.isOk()) {
                                        if (userResponse != null && userResponse.isSuccess()) {
                                            Navigator.initApp(getApplicationContext());

                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        } else {
                                            showResultError(userResponse);
                                        }
                                    } else {
                                        showResultError(userResponse);
                                    }
                                }
                            });
                        } else {
                            hideLoading();
                            // A failed first call shows the server's message text when it has one,
                            // and falls back to showResultError otherwise.
                            if (userResponse != null && !TextUtils.isEmpty(userResponse.getMessage())) {
                                showCommonToast(userResponse.getMessage());
                            } else {
                                showResultError(userResponse);
                            }
                        }
                    } else {
                        hideLoading();
                        showResultError(userResponse);
                    }
                }
            });
        }
    }

    public void onProtocolClicked(View v) {
        Navigator.openWebView(this, "http://tv.example/agreement_new.html");
    }

    @Override
    protected void onDestroy() {
        // Releases the drawables under the root view before the base class tears the activity
        // down.
        unbindDrawables(findViewById(R.id.rootView));
        super.onDestroy();
    }
}
