// Stand-in for the Fun (obrilor) SDK's init callback.
package com.obrilor.sdk.api.callback;

public interface IFunInitCallback {

    void onInitSuccess(String message);

    void onInitFailed(int code, String message);
}
