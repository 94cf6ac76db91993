/*
 * Login page for the TV app offering both QR-code login and mobile-plus-password login. On start
 * it registers for five event-bus notifications, then calls checkRegistration with a per-instance
 * UUID; if that returns a non-empty URL it loads the QR image and starts a loginByCookie request
 * with the same UUID. The open request is kept in pendingRequest, cancelled in onStop and started
 * again in onRestart. The page finishes on a successful QR or password login, on any registered
 * event, or when the reset or register screen it opened returns RESULT_OK.
 */
package com.prilenor.tv.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.talrizo.core.account.AccountManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.AccountCheckResponse;
import com.talrizo.core.bean.response.TvQrCodeResponse;
import com.talrizo.core.bean.response.UserResponse;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;

import java.util.UUID;

public class LoginActivity extends BaseActivityTV implements EventBus.EventListener {

    /**
     * One request code serves both the reset and register screens, and onActivityResult checks
     * only this value.
     */
    private final int requestCode = 12001;

    private EditText mobileInput;
    private EditText passwordInput;
    private View loginButton;

    /**
     * Created once per activity instance and sent to both checkRegistration and loginByCookie,
     * tying the shown QR code to the login being waited on.
     */
    private String sessionUuid;

    /**
     * Kept after being cancelled: non-null means a QR login was started, which onRestart relies on
     * to start it again.
     */
    private RequestCall pendingRequest;

    public LoginActivity() {
        sessionUuid = UUID.randomUUID().toString();
    }

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
        mobileInput = (EditText) findViewById(R.id.mobile);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = findViewById(R.id.commit_btn);

        // Both fields start empty, so the login button starts disabled.
        updateLoginButton();

        // Any of these events ends the page through onEvent, for example when a login
        // completes elsewhere.
        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_STATE_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIDEO_STATE_UPDATE");

        showLoading();
        AccountManager.getInstance().checkRegistration(getContext(),
                sessionUuid,
                new ApiTask.TypedCallback<AccountCheckResponse>() {

                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, final AccountCheckResponse result) {
                        hideLoading();
                        // A failed check shows a network toast; an empty URL shows no QR code and
                        // starts no QR login.
                        if (BaseResponse.isSuccess(result)) {
                            final String qrUrl = result.getUrl();
                            if (!TextUtils.isEmpty(qrUrl)) {
                                MainThread.runOnMainThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        View v = findViewById(R.id.qrImage);
                                        // The image is loaded only if the view really is a
                                        // LazyLoadingImageView, so another view type in the layout
                                        // is skipped.
                                        if (v instanceof LazyLoadingImageView) {
                                            LazyLoadingImageView qrImage = (LazyLoadingImageView) v;
                                            qrImage.loadImageDefault(qrUrl, "");
                                        }
                                    }
                                });
                                startQrLogin();
                            }
                        } else {
                            ViewUtil2.showToast(getContext(), "请检查网络连接");
                        }
                    }
                });

        mobileInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on an empty field shows a toast; with text, focus moves on ACTION_UP.
                // Returning true consumes Enter in both cases.
                if (view.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    int text_length = mobileInput.getText().length();
                    if (text_length > 0) {

                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            passwordInput.requestFocus();
                        }
                    } else {
                        showCommonToast("请输入手机号！");
                    }
                    return true;
                }
                return false;
            }
        });

        passwordInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (view.isFocused() && keyCode == KeyEvent.KEYCODE_ENTER) {
                    int text_length = passwordInput.getText().length();
                    if (text_length > 0) {

                        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            loginButton.requestFocus();
                        }
                    } else {
                        showCommonToast("请输入密码！");
                    }
                    return true;
                }
                return false;
            }
        });

        loginButton.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Login fires on ACTION_UP only; ACTION_DOWN falls through and returns false.
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        onCommitClicked(view);
                        return true;
                    }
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
                // Caps the number at 11 characters; the nested call from setText sees 11 and does
                // nothing more, and the cursor is moved to the end.
                if (charSequence.length() > 11) {
                    mobileInput.setText(charSequence.subSequence(0, 11));
                    mobileInput.setSelection(mobileInput.length());
                }
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                updateLoginButton();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        findViewById(R.id.forget_text).setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                // Pivot at the left edge and vertical middle, so the 1.2x focus zoom grows the
                // text rightward and stays aligned on the left.
                view.setPivotX(0);
                view.setPivotY(view.getHeight() / 2);
                if (b) {
                    view.animate().scaleX(1.2f).scaleY(1.2f).start();
                } else {
                    view.animate().scaleX(1).scaleY(1).start();
                }
            }
        });
    }

    private void updateLoginButton() {
        loginButton.setEnabled(mobileInput.getText().length() > 0 && passwordInput.getText().length() > 0);
    }

    // Waits for the login confirmed through the QR code of this session.
    private void startQrLogin() {
        // Shares the activity lock with cancelPendingRequest; the old request is cancelled first
        // so at most one QR login is outstanding.
        synchronized (this) {
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
            pendingRequest = AccountManager.getInstance().loginByCookie(getContext(), sessionUuid, new ApiTask.TypedCallback<TvQrCodeResponse>() {

                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, TvQrCodeResponse result) {
                    if (BaseResponse.isSuccess(result)) {
                        // User data is refreshed before RESULT_OK is returned to the caller.
                        Navigator.refreshUserData(getContext());

                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Exceptions from cancel are swallowed so onStop always completes.
     */
    private synchronized void cancelPendingRequest() {
        try {
            if (pendingRequest != null) {
                pendingRequest.cancel();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDataReady(ModelNotifier notifier) {

    }

    private String getMobile() {
        return mobileInput.getText().toString();
    }

    private String getPassword() {
        return passwordInput.getText().toString();
    }

    public void onCommitClicked(View view) {
        showLoading();
        // Only a successful HTTP response with a successful body closes the page; every other case
        // shows the response error and leaves the page open.
        AccountManager.getInstance().loginByUsername(this, getMobile(), getPassword(), new ApiTask.TypedCallback<UserResponse>() {

            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, UserResponse ret) {
                hideLoading();
                if (response.isOk()) {
                    if (ret != null && ret.isSuccess()) {
                        setResult(RESULT_OK);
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

    public void onForgetClicked(View view) {
        Navigator.openMobileResetForResult(this, requestCode);
    }

    public void onRegistClicked(View view) {
        Navigator.openMobileRegisterForResult(this, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A reset or register that ends with RESULT_OK also closes this page, since the user no
        // longer needs it.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The QR poll that onStop cancelled starts again once the page shows.
        if (pendingRequest != null) {
            startQrLogin();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The QR poll stops when the page leaves view; onRestart starts it again.
        cancelPendingRequest();
    }

    @Override
    protected void onDestroy() {
        // Drawables under the root view are released, and the listener is removed before
        // super.onDestroy.
        View v = findViewById(R.id.rootView);
        unbindDrawables(v);

        EventBus.getInstance().unregister(this);

        super.onDestroy();
    }

    // Any of the registered user notifications closes the login page.
    @Override
    public void onEvent(String eventName, Object data) {
        // Unregistering first keeps a burst of events from calling finish again.
        EventBus.getInstance().unregister(this);
        finish();
    }
}
