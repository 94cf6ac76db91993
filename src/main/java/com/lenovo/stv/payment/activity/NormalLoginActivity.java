/*
 * Collects an account and password, checks them locally and submits them through the shared login
 * manager, whose replies come back in showData or failed. On a successful reply it sets result
 * code 2, shows a logged-in view and posts a message to its handler. The handler stores the login
 * data, calls StvLIDTool.sendSynchAction with "login", records the account as Product.buyer_id,
 * then starts the QR payment activity and finishes. The register button opens a registration
 * activity with request code 3, and result code 4 from it finishes this screen with result 2 as
 * well. Hover and key listeners mark buttons selected while hovered and consume Enter in the text
 * fields.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.LoginManager;
import com.lenovo.stv.payment.models.LoginData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.UrlUtil;
import com.lenovo.stv.payment.utils.Util;

//用户正常登录页面
public class NormalLoginActivity extends Activity implements LoginManager.DataResultInterface {
    private static final String TAG = NormalLoginActivity.class.getSimpleName();

    /**
     * Holds this activity; it is used for toasts and passed to the login manager.
     */
    private Context mContext;

    // UI references.
    private EditText mAccountView;
    private EditText mPasswordView;
    private TextView mAccountError;
    private TextView mPasswordError;
    private View mLoginContainerView;//账号密码输入界面
    private View mLoginResultContainer;//登录结果界面
    private View mProgressView;//登录等待界面

    /**
     * Shared singleton; onCreate sets this activity as its result listener, so login replies are
     * routed here.
     */
    private LoginManager loginManager;

    private TextView mLoginResult;
    private TextView mLoginFail;
    private Button mRegisterbtn;
    private Button mLoginBtn;

    /**
     * Captured when a login is attempted; it is later shown in the success text and copied into
     * Product.buyer_id.
     */
    private String account;
    /**
     * Stays 0 if the package lookup in onCreate fails; it is sent with every login request.
     */
    private int versionCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_login);

        mContext = this;

        // Set up the login form.
        mAccountView = (EditText) findViewById(R.id.lenovo_account);
        mPasswordView = (EditText) findViewById(R.id.password);

        // Both fields share one key listener, so Enter is consumed in each of them.
        mAccountView.setOnKeyListener(editTextOnKeyListener);
        mPasswordView.setOnKeyListener(editTextOnKeyListener);

        mAccountView.setOnFocusChangeListener(editTextOnFocusChangeListener);
        mPasswordView.setOnFocusChangeListener(editTextOnFocusChangeListener);

        mAccountError = (TextView) findViewById(R.id.account_error);
        mPasswordError = (TextView) findViewById(R.id.password_error);

        mLoginContainerView = findViewById(R.id.normal_login_form);
        mLoginResultContainer = findViewById(R.id.login_result_view);
        mProgressView = findViewById(R.id.login_progress_container);

        mLoginResult = (TextView) findViewById(R.id.login_result);
        mRegisterbtn = (Button) findViewById(R.id.register_btn);
        mLoginFail = (TextView) findViewById(R.id.login_fail);

        loginManager = LoginManager.getInstance();
        loginManager.setDataResultListener(this);

        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnHoverListener(buttonHoverListener);
        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptLogin();
            }
        });

        mRegisterbtn.setOnHoverListener(buttonHoverListener);
        mRegisterbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NormalLoginActivity.this, RegisterActivity.class);
                // Request code 3 is matched in onActivityResult, where only result code 4 closes
                // this screen.
                startActivityForResult(intent, 3);
            }
        });

        // Reads this package's versionCode to send with the login request; a lookup failure only
        // prints the stack trace.
        PackageManager pm = getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attempts to sign in with the account specified by the login form.
     * If there are form errors (invalid account, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {
        // Reset errors.
        mAccountError.setVisibility(View.GONE);
        // Earlier errors are hidden first, so only problems found in this attempt are shown.
        mPasswordError.setVisibility(View.GONE);

        // Store values at the time of the login attempt.
        account = mAccountView.getText().toString();

        String password = mPasswordView.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid account and password.
        if (TextUtils.isEmpty(account)) {
            mAccountError.setText(R.string.error_null_account);
            mAccountError.setVisibility(View.VISIBLE);
            focusView = mAccountView;
            cancel = true;
        } else if (!Util.isMobileNO(account)) {
            mAccountError.setText(R.string.error_invalid_account);
            mAccountError.setVisibility(View.VISIBLE);
            focusView = mAccountView;
            cancel = true;
        } else if (TextUtils.isEmpty(password) || !isPasswordValid(password)) {
            mPasswordError.setText(R.string.error_invalid_password);
            mPasswordError.setVisibility(View.VISIBLE);
            focusView = mPasswordView;
            cancel = true;
        }

        // Each failing branch sets focusView as well as cancel, so focusView is never null here.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and perform the user login attempt.
            showProgress(true);
            // The request runs through the login manager, and the progress view stays shown until
            // showData or failed hides it.
            Login(account, password);
        }
    }

    /**
     * The password must be longer than four characters: "12345" passes, "1234" fails.
     */
    private boolean isPasswordValid(String password) {
        return password.length() > 4;
    }

    private void showProgress(final boolean show) {
        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void Login(String loginAccount, String password) {
        Log.i(TAG, "login");

        // The login endpoint goes through convertUrl before use, as the payment URLs do.
        String url = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvpay.example/lid/lidcloud/loginByPsw");

        loginManager.executeLogin(url, loginAccount, password, versionCode, mContext);
    }

    /**
     * Hides the progress view, then either switches to the logged-in view and hands the data to
     * mHandler, or toasts the server message and leaves the form in place.
     */
    private void changeView(boolean loginSuccess, String resultMsg, LoginData item) {
        showProgress(false);
        if (loginSuccess) {
            Log.i(TAG, "show login success");
            // Result code 2 is set here, before the handler later calls finish(), so the caller
            // receives 2.
            finishResultActivity();
            mLoginContainerView.setVisibility(View.GONE);
            mLoginResultContainer.setVisibility(View.VISIBLE);
            mLoginResult.setText(account + getString(R.string.has_login));

            // Obtain a message from the message pool
            Message message = Message.obtain();
            message.obj = item;
            // what = 1 is the only case mHandler acts on; the LoginData travels in obj.
            message.what = 1;

            // Send data to UI thread
            mHandler.sendMessage(message);

        } else {
            Log.i(TAG, "show login fail");
            checkFailMessage(resultMsg);
        }
    }

    private void checkFailMessage(String resultMsg) {
        Toast toast = Toast.makeText(mContext, resultMsg, Toast.LENGTH_LONG);
        toast.show();
    }

    private void finishResultActivity() {
        Intent intent = new Intent();
        // Result code 2 with an empty intent is used for both success paths: direct login and a
        // finished registration.
        setResult(2, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "normalLoginActivity onActivityResult requestCode:" + requestCode + ";;resultCode:" + resultCode);
        // Other request or result codes are only logged, and the login form stays open.
        if (requestCode == 3 && resultCode == 4) {
            Log.i(TAG, "normalLoginActivity finish");
            finishResultActivity();
            finish();
        }
    }

    @Override
    public void showData(Object item) {
        LoginData loginData = (LoginData) item;
        if (loginData != null) {
            Log.i(TAG, "normalLoginActivity showData " + loginData.getData());
            // Success needs both status "success" and non-null data; any other reply goes to the
            // failure path with its message.
            if ("success".equals(loginData.getStatus()) && loginData.getData() != null) {
                changeView(true, loginData.getMessage(), loginData);
            } else {
                changeView(false, loginData.getMessage(), loginData);
            }
        } else {
            // A null reply hides the progress view and shows a generic error toast.
            showProgress(false);
            Toast toast = Toast.makeText(mContext, R.string.vod_login_unknown_error, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void noData() {

    }

    @Override
    public void failed(String msg, int requestAction, String totalCount) {
        // Transport failures also hide the progress view, so the form can be used again.
        showProgress(false);
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    // 创建Handler对象
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // Only what = 1 is acted on; this is the value changeView posts on success.
            switch (msg.what) {
                case 1:
                    Log.i(TAG, "show lenovo pay qrcode and save lenovoid values");
                    LoginData item = (LoginData) msg.obj;

                    // Save login data into phone
                    StvLIDTool.saveLenovoIdValues(mContext, item);

                    // Send login action
                    StvLIDTool.sendSynchAction(mContext, "login");

                    // LenovoPayActivity's createPayQrcode reads this static field as buyer_id and
                    // as the last segment of notify_url, so it must be set before that activity
                    // starts.
                    Product.buyer_id = account;

                    //启动乐派二维码支付页面
                    Intent intent = new Intent(NormalLoginActivity.this, LenovoPayActivity.class);
                    startActivity(intent);
                    // Finishing after starting the payment activity removes the login screen from
                    // the back stack.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set the hover listener on device which support touch and hover
     */
    private View.OnHoverListener buttonHoverListener = new View.OnHoverListener(){
        @Override
        public boolean onHover(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_HOVER_ENTER:
                    v.setSelected(true);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    v.setSelected(false);
                    break;
                case MotionEvent.ACTION_HOVER_MOVE:
                    // A move event selects the view again if its selection was lost while the
                    // pointer stayed over it.
                    if(!v.isSelected())
                        v.setSelected(true);
                    break;
            }
            return false;
        }
    };

    /**
     * Consume the enter key in the text fields
     */
    private View.OnKeyListener editTextOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Returns true for both down and up events of Enter, so the text fields never act on
            // it; every other key returns false.
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                return true;
            }
            return false;
        }
    };

    private View.OnFocusChangeListener editTextOnFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        }
    };

}
