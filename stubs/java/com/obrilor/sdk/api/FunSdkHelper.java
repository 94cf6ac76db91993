// Stand-in for the Fun (obrilor) SDK's entry class. It joins the SDK parts the app bundles: init
// fetches the account key (the key server is the vendor's, so init fails off a FunTV device),
// logins run the account tasks against the vendor's sign-in server, the login and pay screens are
// the bundled BaseActivity, and a completed payment is broadcast to that screen.
package com.obrilor.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.internal.AccountManager;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.SdkListenerHolder;
import com.obrilor.sdk.internal.model.request.LoginRequest;
import com.obrilor.sdk.internal.model.response.BaseResponse;
import com.obrilor.sdk.internal.model.response.KeyResult;
import com.obrilor.sdk.internal.task.AccountTaskManager;
import com.obrilor.sdk.internal.ui.BaseActivity;

public class FunSdkHelper {

    private static FunSdkHelper instance;

    private boolean debug = false;
    private Context context;

    private FunSdkHelper() {
    }

    public static synchronized FunSdkHelper getInstance() {
        if (instance == null) {
            instance = new FunSdkHelper();
        }
        return instance;
    }

    public void testDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean testIsDebug() {
        return debug;
    }

    public void funInit(Context ctx, final IFunInitCallback callback) {
        context = ctx.getApplicationContext();
        AccountTaskManager.getInstance().setContext(context);
        AccountTaskManager.getInstance().fetchDeviceAccount(new ResponseCallback<KeyResult>() {
            @Override
            public void onSuccess(KeyResult result) {
                AccountTaskManager.getInstance().setKey(result.getData());
                callback.onInitSuccess(result.getData());
            }

            @Override
            public void onFailure(int errorCode, String message) {
                callback.onInitFailed(errorCode, message);
            }
        });
    }

    /**
     * The account logged in last, or null before the first login.
     */
    public UserAccount funGetDefAccount() {
        AccountManager.AccountInfo info = AccountManager.INSTANCE.getLastAccount(context);
        return info == null ? null : new UserAccount(info.accountName, info.accountType);
    }

    /**
     * Logs the stored account in again with its cached token. The callers' third argument has no
     * use that their code shows; it is not used.
     */
    public void funUserLogin(UserAccount account, IFunLoginCallback callback, boolean unused) {
        login(new LoginRequest(2, account.getAccountName(), null, null), callback);
    }

    /**
     * Logs the device account in.
     */
    public void funVistorLogin(IFunLoginCallback callback) {
        login(new LoginRequest(1, null, null, null), callback);
    }

    public void funShowLoginOptions(Activity activity, IFunLoginCallback callback) {
        SdkListenerHolder.INSTANCE.setLoginListener(callback);
        Intent intent = new Intent(activity, BaseActivity.class);
        intent.putExtra("op", "login");
        activity.startActivity(intent);
    }

    public void funPayOrder(PayOrderData data, IFunPayOrderCallback callback) {
        SdkListenerHolder.INSTANCE.setPayOrder(data, callback);
        Intent intent = new Intent(context, BaseActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("op", "pay");
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Tells the open pay screen that the app saw the order completed; the screen closes.
     */
    public void funOnPayOrderCompleted(boolean result) {
        Intent intent = new Intent("com.obrilor.sdk.ACTION_PAY_COMPLETED");
        intent.putExtra("result", result);
        context.sendBroadcast(intent);
    }

    /**
     * The account tasks answer on their worker thread; the app's callback runs on the main thread,
     * as the SDK's login screen does it.
     */
    private void login(LoginRequest request, final IFunLoginCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        AccountTaskManager.getInstance().loginByToken(request, new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(final BaseResponse response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoginSuccess(new GameAccount(response.getAccountName(),
                                response.getAccountType(), response.getLoginId(), response.getPassword()));
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, final String message) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoginFailed(errorCode, message);
                    }
                });
            }
        });
    }
}
