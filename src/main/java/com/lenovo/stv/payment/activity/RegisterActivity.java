/*
 * Registers a new account by mobile number, password and SMS check code, then logs it in and hands
 * off to the payment screen. The send-code button asks RegisterManager to send a code and starts a
 * 60-second countdown that keeps the button unclickable. The register button validates the form
 * locally and submits it together with the app's version code. The shared RegisterManager reports
 * back through showData, where type 0 is the code-sending result and type 1 the
 * registration-and-login result, or through failed. On success the login data is stored and
 * broadcast via StvLIDTool, Product.buyer_id is set and result code 4 is set, and
 * LenovoPayActivity is started before this screen finishes.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.RegisterManager;
import com.lenovo.stv.payment.models.CheckCode;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.UrlUtil;
import com.lenovo.stv.payment.utils.Util;

public class RegisterActivity extends Activity implements RegisterManager.DataResultInterface {

    private static final String TAG = RegisterActivity.class.getSimpleName();

    private Context mContext;

    private EditText mAccountView;
    private EditText mPasswordView;
    private EditText mCheckCodeView;
    private Button mSendCheckCode;
    private View mLoginFormView;
    private View mLoginResultView;
    private View mProgressView;

    private String account;
    private String password;

    private CountDownTimer countDownTimer;
    /**
     * Seconds shown on the send-code button; counted down by the timer ticks and reset to 60 when
     * the countdown finishes.
     */
    private int time = 60;

    /**
     * Stays 0 if the package lookup in onCreate fails.
     */
    private int versionCode;// android app version code

    private TextView mAccountError;
    private TextView mPasswordError;
    private TextView mRegisterFailView;
    private TextView mLoginResult;

    private RegisterManager registerManager;

    /**
     * Keeps the selected state in step with pointer hover; returning false leaves the event for
     * other listeners.
     */
    private View.OnHoverListener buttonHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    v.setSelected(true);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (!v.isSelected()) {
                        v.setSelected(true);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    v.setSelected(false);
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_register);
        mContext = this;
        mAccountView = (EditText) findViewById(R.id.register_account_ed);
        mPasswordView = (EditText) findViewById(R.id.register_password_ed);
        mCheckCodeView = (EditText) findViewById(R.id.register_check_code_ed);

        mLoginFormView = findViewById(R.id.register_login_form);
        mLoginResultView = findViewById(R.id.login_result_view);

        mProgressView = findViewById(R.id.login_progress);
        mLoginResult = (TextView) findViewById(R.id.login_result);

        mAccountError = (TextView) findViewById(R.id.register_account_error);
        mPasswordError = (TextView) findViewById(R.id.register_password_error);

        //send check code to user device.
        mSendCheckCode = (Button) findViewById(R.id.register_check_code_btn);
        mSendCheckCode.setOnHoverListener(buttonHoverListener);
        mSendCheckCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is sent as typed; it is not checked against the mobile-number rule
                // before a code is requested.
                String account = mAccountView.getText().toString();
                Log.i(TAG, "account is:" + account);
                String url = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvportal.example/lid/lidcloud/sendRegCode");

                // The outcome arrives later in showData with dataType 0, or in failed.
                RegisterManager.getInstance().executeCheckCode(url, account, mContext);

                // 60000 ms in total with a 1000 ms interval; CountDownTimer calls onTick right
                // after start, so the label first reads 59 and drops by one about every second.
                countDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        time--;
                        mSendCheckCode.setText(time + getString(R.string.check_code_timmer));
                        // Clickability is cleared on each tick rather than at click time, and is
                        // restored only in onFinish.
                        mSendCheckCode.setClickable(false);
                    }

                    @Override
                    public void onFinish() {
                        mSendCheckCode.setText(R.string.send_check_code_text);
                        mSendCheckCode.setClickable(true);
                        mSendCheckCode.clearFocus();
                        // Resets the counter so the next countdown again starts from 60.
                        time = 60;
                    }
                };
                countDownTimer.start();
            }
        });

        Button mRegisterLoginButton = (Button) findViewById(R.id.register_btn);
        mRegisterLoginButton.setOnHoverListener(buttonHoverListener);
        mRegisterLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptRegisterLogin();
            }
        });

        mRegisterFailView = (TextView) findViewById(R.id.register_login_fail);

        registerManager = RegisterManager.getInstance();
        // Registers as the manager's listener so check-code and registration results arrive in
        // showData.
        registerManager.setDataResultListener(this);

        PackageManager manager = this.getPackageManager();
        try {
            // Reads this app's own package info to get the version code sent with registration; on
            // NameNotFoundException the stack trace is printed and versionCode keeps 0.
            PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so its callbacks no longer touch the views after destroy.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Attempts to register and log in the account specified by the form.
     * If there are form errors (invalid mobile number, short password, etc.),
     * the errors are presented and no actual registration is made.
     */
    private void attemptRegisterLogin() {
        // Hides errors from the previous attempt before validating again.
        mAccountError.setVisibility(View.GONE);
        mPasswordError.setVisibility(View.GONE);

        // Store values at the time of the login attempt.
        account = mAccountView.getText().toString();
        password = mPasswordView.getText().toString();
        String checkCode = mCheckCodeView.getText().toString();

        // cancel records whether any check failed; focusView is the field that gets focus in that
        // case.
        boolean cancel = false;
        View focusView = null;

        // Check if the user entered a valid mobile number.
        if (TextUtils.isEmpty(account)) {
            mAccountError.setText(R.string.error_null_account);
            mAccountError.setVisibility(View.VISIBLE);
            focusView = mAccountView;
            cancel = true;
        } else if (!Util.isMobileNO(account)) {//isPhoneNumber
            mAccountError.setText(R.string.error_invalid_account);
            mAccountError.setVisibility(View.VISIBLE);
            focusView = mAccountView;
            cancel = true;
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            // Check for a valid password.
            mPasswordError.setText(R.string.error_invalid_password);
            mPasswordError.setVisibility(View.VISIBLE);
            focusView = mPasswordView;
            cancel = true;
        }

        // The check code is not validated here, so an empty code is still submitted.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and start the registration request.
            showProgress(true);
            registerAndLogin(account, password, checkCode, versionCode, mContext);
        }
    }

    private boolean isPasswordValid(String password) {
        // Requires at least 5 characters: "abcd" is rejected, "abcde" is accepted.
        return password.length() > 4;
    }

    /**
     * Shows or hides the progress UI.
     */
    private void showProgress(final boolean show) {
        // The progress view stays visible until changeView or failed hides it.
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Registers the account and logs it in.
     */
    private void registerAndLogin(String account, String password, String smsCaode, int version, Context context) {
        Log.i(TAG, "register_and_login");
        String registerUrl = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvportal.example/lid/lidcloud/registerWithPswCode");

        // The response arrives in showData with dataType 1, or in failed.
        registerManager.executeRegisterAndLogin(registerUrl, account, password, smsCaode, version, context);
    }

    private void checkFailMessage(String failMessage) {
        Toast.makeText(mContext, failMessage, Toast.LENGTH_LONG).show();
    }

    private void changeView(boolean reuslt, String msg) {
        // Hides the spinner on both success and failure.
        showProgress(false);
        if (reuslt) {
            Log.i(TAG, "show login success");
            mLoginFormView.setVisibility(View.GONE);
            mLoginResultView.setVisibility(View.VISIBLE);
            mLoginResult.setText(account + getString(R.string.has_login));
            // Sets the buyer id the payment flow reads, before that flow is started.
            Product.buyer_id = account;
            // Sets result code 4 before finish so the calling activity receives it.
            finishResultActivity();
            Intent intent = new Intent();
            intent.setClass(RegisterActivity.this, LenovoPayActivity.class);
            startActivity(intent);
            finish();
        } else {
            Log.i(TAG, "show login fail");
            checkFailMessage(msg);
        }
    }

    @Override
    public void showData(int dataType, Object data) {
        if (dataType == 0) {
            CheckCode checkCode = (CheckCode) data;
            // Only code 200 with status "success" shows the confirmation toast; any other
            // code-sending outcome shows nothing here.
            if (checkCode != null && checkCode.code == 200 && checkCode.status.equals("success")) {
                Toast.makeText(mContext, "验证码已经成功发送，请注意查收", Toast.LENGTH_LONG).show();
            }
        } else if (dataType == 1) {
            LoginData loginData = (LoginData) data;
            if (loginData != null) {
                // Success needs code 200, status "success" and non-null data, and the login data
                // is then stored and broadcast before the view changes. Any other response shows
                // the server message through changeView(false), and a null response shows the
                // generic unknown-error string.
                if (loginData.code == 200 && loginData.status.equals("success") && loginData.data != null) {
                    StvLIDTool.saveLenovoIdValues(mContext, loginData);
                    StvLIDTool.sendSynchAction(mContext, "login");
                    changeView(true, loginData.message);
                    Log.i(TAG, "register success changeView");
                } else {
                    changeView(false, loginData.message);
                }
            } else {
                changeView(false, getString(R.string.vod_login_unknown_error));
            }

        }
    }

    @Override
    public void noData() {

    }

    @Override
    public void failed(String message, int code, String status) {
        // Hides the spinner and shows the failure message as a long toast; the form stays filled
        // in for another attempt.
        showProgress(false);
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    private void finishResultActivity() {
        Intent data = new Intent();
        setResult(4, data);
    }
}
