// Stand-in for the Fun (obrilor) SDK's pay result callback.
package com.obrilor.sdk.api.callback;

public interface IFunPayResultCallback {

    void onPaySuccess(String result);

    void onPayFailed(int code, String message);
}
