// Stand-in for the Fun (obrilor) SDK's login callback.
package com.obrilor.sdk.api.callback;

import com.obrilor.sdk.api.GameAccount;

public interface IFunLoginCallback {

    void onLoginSuccess(GameAccount account);

    void onLoginFailed(int code, String message);

    void onLoginCancel(int code);
}
