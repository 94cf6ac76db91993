package com.pelraren.pay;

/**
 * Result of a pay server call: the reply's data on success, else the error code and message.
 */
public interface OnHttpCallback {

    void onSuccess(String data);

    void onError(int code, String msg);
}
