/*
 * Shows a QR code for signing in on the TV and closes once that sign-in succeeds. Setup registers
 * for several bus events and asks AccountManager for a registration check keyed by a random
 * per-page id. It loads the returned URL into the QR image and then starts a poll with the same
 * id. A successful poll refreshes user data, returns RESULT_OK and finishes. The poll is cancelled
 * in onStop and restarted in onRestart, and the page also closes on resume when the session is
 * already logged in.
 */
package com.prilenor.tv.module.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.account.AccountManager;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.TvQrCodeResponse;
import com.talrizo.core.bean.response.AccountCheckResponse;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ViewUtil2;
import com.talrizo.core.thread.MainThread;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;

import java.util.UUID;

public class WeChatLoginActivity extends BaseActivityTV implements EventBus.EventListener {

    /**
     * Handle of the single active poll. stopLoginPolling cancels it but leaves it set, so a
     * non-null value tells onRestart that polling had begun.
     */
    private RequestCall pollRequest;

    /**
     * Generated once per activity instance; the same value goes to both checkRegistration and
     * loginByCookie, tying the QR code to the poll.
     */
    private String qrUuid = UUID.randomUUID().toString();
    private long productId = 0;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_wechat_login);
        // Falls back to -1 when the bundle has no PRODUCT_ID, replacing the field's initial 0.
        productId = savedInstanceState.getLong("PRODUCT_ID", -1);

        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_STATE_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIDEO_STATE_UPDATE");

        String versionName = AppManager.getInstance().getVersionName();
        ((TextView) findViewById(R.id.tv_version)).setText("TV版本号 " + versionName);

        showLoading();
        // The QR image load is posted through MainThread because it touches views, while the poll
        // is started directly from this callback.
        AccountManager.getInstance().checkRegistration(getContext(), qrUuid, new ApiTask.TypedCallback<AccountCheckResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, AccountCheckResponse responseData) {
                hideLoading();
                // When the check is not successful, no QR code is shown and no poll starts; only a
                // toast appears.
                if (BaseResponse.isSuccess(responseData)) {
                    final String url = responseData.getUrl();
                    // An empty URL leaves the page with no QR code and no polling, and shows no
                    // message.
                    if (!TextUtils.isEmpty(url)) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = findViewById(R.id.qrImage);
                                if (view instanceof LazyLoadingImageView) {
                                    ((LazyLoadingImageView) view).loadImageDefault(url, "");
                                }
                            }
                        });

                        // wait for the QR code to be confirmed
                        startLoginPolling();
                    }
                } else {
                    ViewUtil2.showToast(getContext(), "请检查网络连接");
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.register_protocol);
        textView.setAutoLinkMask(Linkify.ALL);
        // Putting the pivot at the left edge and vertical centre makes the text grow to the right,
        // to 1.3x on focus and back to 1x on blur.
        textView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                v.setPivotX(0);
                v.setPivotY(v.getHeight() / 2);
                if (hasFocus) {
                    v.animate().scaleX(1.3f).scaleY(1.3f).start();
                }
                else {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
            }
        });
    }

    @Override
    protected void onDataReady(ModelNotifier var1) {

    }

    /**
     * Locks the activity, the same monitor as the synchronized stopLoginPolling, so a start and a
     * stop cannot interleave. Any earlier request is cancelled first, so at most one poll is live.
     */
    private void startLoginPolling() {
        synchronized (WeChatLoginActivity.this) {
            if (pollRequest != null) {
                pollRequest.cancel();
            }

            pollRequest = AccountManager.getInstance().loginByCookie(getContext(), qrUuid, new ApiTask.TypedCallback<TvQrCodeResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 response, TvQrCodeResponse responseData) {
                    // Unsuccessful responses are ignored here, so the page stays open.
                    if (BaseResponse.isSuccess(responseData)) {
                        Navigator.refreshUserData(getContext());
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Shares its monitor with startLoginPolling. pollRequest is not cleared, which is what lets
     * onRestart resume the poll.
     */
    private synchronized void stopLoginPolling() {
        try {
            if (pollRequest != null) {
                pollRequest.cancel();
            }
        } catch (Exception e) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the session is already logged in when the page returns to the front, it unregisters
        // and closes without setting a result.
        if (UserSession.getInstance().isLoggedIn()) {
            EventBus.getInstance().unregister(this);
            finish();
        }
    }



    @Override
    protected void onRestart() {
        super.onRestart();
        // The poll that onStop stopped starts again once the page shows.
        if (pollRequest != null) {
            startLoginPolling();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Polling stops whenever the page is not visible; onRestart starts it again.
        stopLoginPolling();
    }

    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(R.id.rootView));
        // Unregisters here too, because onResume and onEvent only unregister on their own paths.
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }


    public void onLoginClicked(View view) {
        Navigator.openLogin2(asPageContext());
    }

    public void onRegistClicked(View view) {
        Navigator.openMobileRegister(asPageContext());
    }

    public void onProtocolClicked(View view) {
        Navigator.openWebView(this, "http://terms.example/agreement/tv.html");
    }

    @Override
    public void onEvent(String s, Object var2) {
        EventBus.getInstance().unregister(this);
    }
}
