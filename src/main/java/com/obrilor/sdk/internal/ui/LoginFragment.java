/*
 * Shows a phone-number and password login form, validates it and passes the request to
 * AccountTaskManager.loginByToken with login type 3, reporting start, success and failure to
 * RegisterStats. Callback results are posted to the UI thread: the SDK login listener is told
 * first, then the loading dialog is hidden and a toast is shown. Success also finishes the host
 * activity. The register and forgot-password buttons replace this fragment inside the BaseActivity
 * host, which every getActivity() cast here assumes.
 */
package com.obrilor.sdk.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.sdk.util.AppInfo;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.NetworkUtils;
import com.obrilor.sdk.util.RegisterStats;
import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.SdkListenerHolder;
import com.obrilor.sdk.internal.model.request.LoginRequest;
import com.obrilor.sdk.internal.model.response.BaseResponse;
import com.obrilor.sdk.internal.task.AccountTaskManager;

import java.util.Locale;

@SuppressLint("ValidFragment")
public class LoginFragment extends Fragment implements OnClickListener {

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Prefill for the username field, set only through the constructor; null or empty leaves the
     * field blank.
     */
    private String initialUsername;

    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    private Button registerButton;
    private Button forgetButton;

    /**
     * The no-argument form passes null, so the username field starts empty.
     */
    public LoginFragment() {
        this(null);
    }

    public LoginFragment(String username) {
        initialUsername = username;
    }

    /**
     * If the fragment is already detached here, the method returns before the login listener is
     * called, so the listener hears nothing of this failure.
     */
    private void onLoginFailed2(final int errCode, final String msg) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "onLoginFailed, getActivity() is null.");
            return;
        }
        // Listener, dialog and toast work runs through runOnUiThread so it happens on the UI
        // thread, whichever thread the task called back on.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (SdkListenerHolder.INSTANCE.getLoginListener() != null) {
                    SdkListenerHolder.INSTANCE.getLoginListener().onLoginFailed(errCode, msg);
                }
                // The activity is fetched again because the fragment may have detached between
                // posting and running.
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "onLoginFailed, run(), getActivity() is null.");
                    return;
                }
                ((BaseActivity) activity).showLoading(false);
                int toast = R.string.toast_login_failed;

                // Error codes map to toasts: 1403 shows the unregistered message, 1304 the
                // wrong-password message, and any other code, for example -1002, the generic
                // failure text.
                if (errCode == 1403) {
                    toast = R.string.toast_login_failed_unregister;
                } else if (errCode == 1304) {
                    toast = R.string.toast_login_failed_incorrect_pwd;
                }
                Toast.makeText(activity, toast, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onLoginFailed(), login failed, errCode=" + errCode + ", msg=" + msg);
            }
        });
    }

    private void bindViews(View root) {
        usernameInput = (EditText) root.findViewById(R.id.edittext_username);
        passwordInput = (EditText) root.findViewById(R.id.edittext_password);
        loginButton = (Button) root.findViewById(R.id.login);
        registerButton = (Button) root.findViewById(R.id.register);
        forgetButton = (Button) root.findViewById(R.id.pwd_forget);

        final TextView setting = (TextView) root.findViewById(R.id.setting_subtitle);

        // the subtitle is cleared on some device brands
        final String productType = android.os.SystemProperties.get("ro.build.brand");
        // On devices whose ro.build.brand, lower-cased, contains any of the three listed names,
        // the subtitle is cleared.
        if (productType != null && (productType.toLowerCase(Locale.getDefault()).contains("cvte")
                || productType.toLowerCase(Locale.getDefault()).contains("cultraview")
                || productType.toLowerCase(Locale.getDefault()).contains("toptech"))) {
            setting.setText("");
        } else if (CheckUtils.isFunTvPlatform(getActivity())) {
            String sn = AppInfo.getSerialNumber(getActivity());
            if (sn != null && sn.contains("obrilor")) {
                setting.setText(R.string.label_login_subtitle_fun);
            }
        }

        Resources res = getResources();
        // The hint text is sized in pixels (AbsoluteSizeSpan with dip false) from the dimension
        // resource, and the span covers the whole string.
        int fontSize = res.getDimensionPixelSize(R.dimen.common_32px_text_size);
        SpannableString hint = new SpannableString(res.getString(R.string.hint_login_input_username));
        hint.setSpan(new AbsoluteSizeSpan(fontSize, false), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        usernameInput.setHint(new SpannedString(hint));

        hint = new SpannableString(res.getString(R.string.hint_input_password));
        hint.setSpan(new AbsoluteSizeSpan(fontSize, false), 0, hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        passwordInput.setHint(new SpannedString(hint));

        if (!TextUtils.isEmpty(initialUsername)) {
            usernameInput.setText(initialUsername);
        }
        // Focus starts on the username field even when it is prefilled.
        usernameInput.requestFocus();

        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        forgetButton.setOnClickListener(this);
    }

    private void onLoginSucceeded(final BaseResponse response) {
        Activity activity = getActivity();
        if (activity == null) {
            Log.i(TAG, "onLoginSuccess, getActivity() is null.");
            return;
        }
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (SdkListenerHolder.INSTANCE.getLoginListener() != null) {
                    SdkListenerHolder.INSTANCE.getLoginListener().onLoginSuccess(
                        new GameAccount(response.getAccountName(), response.getAccountType(),
                            response.getLoginId(), response.getPassword()));
                }
                Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "onLoginSuccess, run(), getActivity() is null.");
                    return;
                }
                ((BaseActivity) activity).showLoading(false);
                Toast.makeText(activity, R.string.toast_login_success, Toast.LENGTH_SHORT).show();
                Log.i(TAG, "onLoginSuccess(), login success");
                // finish closes the whole host activity, not just this fragment, and runs after
                // the listener has been told.
                activity.finish();
            }
        });
    }

    private void doLogin2() {

        // The start event is reported before any check, so attempts stopped by the network or
        // input checks still count as started.
        RegisterStats.reportLoginStart(getActivity(), usernameInput.getText().toString(), 3);

        // Checks run in order: network, phone format, then password format; the first failure
        // shows its toast and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.toast_invalid_network, Toast.LENGTH_SHORT)
                .show();
            Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_network));
            return;
        }
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (!CheckUtils.isValidPhone(username)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_login_phone, Toast.LENGTH_SHORT)
                .show();
            Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_login_phone));
            return;
        }
        if (!CheckUtils.isValidPassword(password)) {
            Toast.makeText(getActivity(), R.string.toast_invalid_register_pwd, Toast.LENGTH_SHORT)
                .show();
            Log.i(TAG, "doLogin(), " + getActivity().getString(R.string.toast_invalid_register_pwd));
            return;
        }
        ((BaseActivity) getActivity()).showLoading(true);
        // Type 3 in the request matches the type given to each RegisterStats report in this
        // method.
        AccountTaskManager.getInstance().loginByToken(
            new LoginRequest(3, username, password, null),
            new ResponseCallback<BaseResponse>() {

                @Override
                public void onSuccess(BaseResponse data) {
                    onLoginSucceeded(data);
                    // The stats reports read the username field again at callback time and are
                    // skipped once the fragment has detached.
                    if (getActivity() != null) {
                        RegisterStats.reportLoginSuccess(getActivity(), usernameInput.getText().toString(),
                            3);
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    onLoginFailed2(errorCode, message);
                    if (getActivity() != null) {
                        RegisterStats.reportLoginFailure(getActivity(), usernameInput.getText().toString(),
                            3, errorCode);
                    }
                }
            });
    }

    private void openRegister() {
        ((BaseActivity) getActivity()).replaceFragment(new RegisterFragment(1));
    }

    private void openForgetPassword() {
        ((BaseActivity) getActivity()).replaceFragment(new RegisterFragment(
            3, usernameInput.getText().toString()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.login == id) { // login
            doLogin2();
        } else if (R.id.register == id) { // register
            openRegister();
        } else if (R.id.pwd_forget == id) { // forget password
            openForgetPassword();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_login,
            container, false);
        bindViews(root);
        return root;
    }
}
