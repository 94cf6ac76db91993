// Stand-in for the Fun (obrilor) SDK's pay order callback.
package com.obrilor.sdk.api.callback;

public interface IFunPayOrderCallback {

    void onPayOrderSuccess(String orderInfo);

    void onPayOrderFailed(int code, String message);

    void onPayOrderCancel(int code);
}
