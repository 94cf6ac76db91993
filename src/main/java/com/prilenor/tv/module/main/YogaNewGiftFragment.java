/*
 * New-user gift screen. On init it shows progress and calls checkWxygRegistration with a random
 * per-instance requestId. On success with a non-empty URL, it loads that URL as the QR image on
 * the main thread and starts loginByToken with the same requestId. A successful login refreshes
 * user data and posts NOTIFICATION_TV_NEW_GIFT on the EventBus. giftRequest holds the pending
 * login: onStop cancels it and onRestart issues it again.
 */
package com.prilenor.tv.module.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrizo.core.app.EventBus;
import com.talrizo.core.app.ModelNotifier;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.AccountCheckResponse;
import com.talrizo.core.bean.response.TvQrCodeResponse;
import com.talrizo.core.account.AccountManager;
import com.talrizo.core.request.RequestCall;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.ui.imageview.LazyLoadingImageView;
import com.talrizo.core.util.ViewUtil2;
import com.prilenor.tv.R;
import com.prilenor.tv.app.BaseFragmentTV;
import com.prilenor.tv.app.Navigator;

import java.util.UUID;

public class YogaNewGiftFragment extends BaseFragmentTV implements EventBus.EventListener {
    /**
     * Created once per fragment instance and sent with both the registration check and the login
     * call.
     */
    private String requestId = UUID.randomUUID().toString();
    private RequestCall giftRequest;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_yoga_new_gift, container, false);
    }

    @Override
    protected void onInitData(Bundle savedInstanceState) {
        showProgress();
        final AccountManager am=AccountManager.getInstance();
        am.checkWxygRegistration(getContext(), requestId, new ApiTask.TypedCallback<AccountCheckResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 resp, final AccountCheckResponse giftResponse) {
                // Progress is hidden before the result is checked, so it also closes on failure,
                // where a toast is shown instead.
                hideProgress();
                // A successful response with an empty URL shows neither a QR image nor a toast,
                // and starts no login.
                if(BaseResponse.isSuccess(giftResponse)) {
                    final String qrUrl = giftResponse.getUrl();
                    if(!TextUtils.isEmpty(qrUrl)) {
                        MainThread.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                View view = findView(R.id.qrImage);
                                if (view instanceof LazyLoadingImageView) {
                                    ((LazyLoadingImageView) view).loadImageDefault(qrUrl, "");
                                }
                            }
                        });
                        requestNewGift();
                    }
                } else {
                    ViewUtil2.showToast(getContext(), "请检查网络连接");
                }
            }
        });
    }

    @Override
    protected void onBindModel(ModelNotifier modelNotifier) {
    }
    private void requestNewGift() {
        // Locking on this keeps at most one login pending: any earlier call is cancelled before
        // giftRequest is replaced.
        synchronized (this) {
            if(giftRequest != null) {
                giftRequest.cancel();
            }
            giftRequest = AccountManager.getInstance().loginByToken(getContext(), requestId, new ApiTask.TypedCallback<TvQrCodeResponse>() {
                @Override
                public void onTypedResponse(BaseRequest request, HttpResponse2 resp, TvQrCodeResponse bindingResponse) {
                    if(BaseResponse.isSuccess(bindingResponse)) {
                        Navigator.refreshUserData(getContext());
                        EventBus.getInstance().post("NOTIFICATION_TV_NEW_GIFT", null);
                    }
                }
            });
        }
    }

    /**
     * Exceptions from cancel are swallowed. giftRequest stays non-null afterwards, and onRestart
     * uses that to decide whether to issue the login again.
     */
    private synchronized void cancelRequest() {
        try {
            if(giftRequest != null) {
                giftRequest.cancel();
            }
        } catch (Exception ex) {}
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The login that onStop cancelled starts again once the screen shows.
        if (giftRequest != null) {
            requestNewGift();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen cancels the pending login; onRestart starts it again on return.
        cancelRequest();
    }

    @Override
    public void onDestroy() {

        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(final String tag, Object value) {
        // Any event unregisters this listener, whatever its tag; onDestroy also unregisters.
        EventBus.getInstance().unregister(this);
    }
}
