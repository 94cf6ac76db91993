/*
 * Shows a QR code for a login session and closes once that session logs in or a user-related
 * notification arrives. A random session id, created per instance, is sent first to fetch the QR
 * image URL and then to loginByToken, so both calls refer to the same session. Polling starts only
 * after a non-empty URL arrives. It is cancelled in onStop and restarted in onResume. A success
 * response refreshes user data, sets RESULT_OK and finishes. Any registered EventBus notification
 * unregisters the listener, posts NOTIFICATION_TV_NEW_GIFT and finishes.
 */
package com.prilenor.tv.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.talrizo.core.account.AccountManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.AccountCheckResponse;
import com.talrizo.core.bean.response.TvQrCodeResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ImageLoader2;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseActivityTV;
import com.prilenor.tv.app.Navigator;

import java.util.UUID;

/**
 * 新手礼包登录
 */
@Deprecated
public class NewGiftLoginActivity extends BaseActivityTV implements EventBus.EventListener {

    /**
     * Generated once per activity instance and shared by the QR request and every polling request.
     */
    private String sessionId = UUID.randomUUID().toString();
    /**
     * The current token-login request. It is kept after cancellation, so its non-null value later
     * tells onResume that polling had been started.
     */
    private RequestCall loginRequest;

    @Override
    protected void initPage(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_gift_login);

        // Any of these notifications closes the screen through onEvent, no matter which one
        // fires.
        EventBus.getInstance().register(this, "NOTIFICATION_LOGIN");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_STATE_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_TV_PROGRAM_STATS_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_TRAIN_PLAN_UPDATE");
        EventBus.getInstance().register(this, "NOTIFICATION_USER_VIDEO_STATE_UPDATE");

        showLoading();
        AccountManager.getInstance().checkWxygRegistration(getContext(), sessionId, new ApiTask.TypedCallback<AccountCheckResponse>() {
            @Override
            public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, final AccountCheckResponse qrCodeResponse) {
                hideLoading();
                // On failure only a network toast is shown and no polling begins.
                if (BaseResponse.isSuccess(qrCodeResponse)) {
                    final String url = qrCodeResponse.getUrl();
                    // An empty URL leaves the QR image unloaded and starts no polling, so onResume
                    // will not poll either.
                    if (!TextUtils.isEmpty(url)) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                View imageView = findViewById(R.id.qrImage);
                                if (imageView instanceof LazyLoadingImageView) {
                                    ((LazyLoadingImageView)imageView).loadImageDefault(url, "");
                                }
                            }
                        });
                        startLoginPolling();
                    }
                } else {
                    ViewUtil2.showToast(getContext(), "请检查网络连接");
                }
            }
        });
    }

    @Override
    protected void onDataReady(ModelNotifier modelNotifier) {

    }

    private void startLoginPolling() {
        synchronized (this) {
            // Cancels the previous request before issuing a new one, so at most one token login is
            // outstanding. The lock on this, shared with cancelLoginPolling, keeps starting and
            // cancelling from interleaving.
            if (loginRequest != null) loginRequest.cancel();
            loginRequest = AccountManager.getInstance().loginByToken(getContext(), sessionId, new ApiTask.TypedCallback<TvQrCodeResponse>() {
                @Override
                public void onTypedResponse(BaseRequest baseRequest, HttpResponse2 response, TvQrCodeResponse tvQrCodeResponse) {
                    // Non-success responses are ignored; another attempt is made only when
                    // onResume calls startLoginPolling again.
                    if (BaseResponse.isSuccess(tvQrCodeResponse)) {
                        Navigator.refreshUserData(getContext());
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Exceptions from cancel are swallowed so onStop always completes. Polling is restarted in
     * onResume once it has been started.
     */
    private synchronized void cancelLoginPolling() {
        try {
            if (loginRequest != null) loginRequest.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen while already logged in closes it without waiting for a token
        // response.
        if (UserSession.getInstance().isLoggedIn()) {
            EventBus.getInstance().unregister(this);
            finish();
        } else if (loginRequest != null) {
            startLoginPolling();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoginPolling();
    }

    @Override
    protected void onDestroy() {
        unbindDrawables(findViewById(R.id.rootView));
        // Unregistering here also covers exits that bypass onEvent and the logged-in branch of
        // onResume.
        EventBus.getInstance().unregister(this);
        
        super.onDestroy();
    }

    public void onProtocolClicked(View v) {
        Navigator.openWebView(this, "http://tv.example/agreement_new.html");
    }

    @Override
    public void onEvent(String s, Object o) {
        EventBus.getInstance().unregister(this);
        // Posts NOTIFICATION_TV_NEW_GIFT with no payload before finishing, whatever the incoming
        // event name or payload was.
        EventBus.getInstance().post("NOTIFICATION_TV_NEW_GIFT", null);
        finish();
    }

    @Override
    protected void loadMainBackground() {
        View imageView = findViewById(R.id.main_bg);
        if (imageView instanceof LazyLoadingImageView) {
            // Builds the full URL only to compare it with the one already shown. The image is
            // loaded only when they differ, so a repeat call does not reload the same background.
            String url = ImageLoader2.buildImageUrl("ft-info/tv_recommend_new_gift_20171214.jpg", "");
            if (!url.equals(((LazyLoadingImageView)imageView).getUrl()))
                ((LazyLoadingImageView)imageView).loadImageDefault("ft-info/tv_recommend_new_gift_20171214.jpg", "");
        }
    }
}
