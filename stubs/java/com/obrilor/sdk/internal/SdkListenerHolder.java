// Stand-in for the Fun (obrilor) SDK's holder of the app's callbacks and of the SDK screens'
// corner art (0: the screens' own defaults).
package com.obrilor.sdk.internal;

import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;

public enum SdkListenerHolder {

    INSTANCE;

    private IFunLoginCallback loginListener;
    private IFunPayOrderCallback payOrderCallback;
    private PayOrderData payOrderData;

    public IFunLoginCallback getLoginListener() {
        return loginListener;
    }

    public void setLoginListener(IFunLoginCallback listener) {
        loginListener = listener;
    }

    public IFunPayOrderCallback getPayOrderCallback() {
        return payOrderCallback;
    }

    public PayOrderData getPayOrderData() {
        return payOrderData;
    }

    public void setPayOrder(PayOrderData data, IFunPayOrderCallback callback) {
        payOrderData = data;
        payOrderCallback = callback;
    }

    /**
     * The app registers no pay-result callback, so there is none to hand out.
     */
    public IFunPayResultCallback getPayResultCallback() {
        return null;
    }

    public int getBackgroundRes() {
        return 0;
    }

    public int getTopLeftRes() {
        return 0;
    }

    public int getBottomLeftRes() {
        return 0;
    }

    public int getTopRightRes() {
        return 0;
    }

    public int getBottomRightRes() {
        return 0;
    }

    /**
     * Called when an SDK screen closes: the callbacks of its login or order are dropped.
     */
    public void release() {
        loginListener = null;
        payOrderCallback = null;
        payOrderData = null;
    }
}
