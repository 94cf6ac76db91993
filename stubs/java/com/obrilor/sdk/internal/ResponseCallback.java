// Stand-in for the Fun (obrilor) account SDK's result callback of its account tasks.
package com.obrilor.sdk.internal;

public interface ResponseCallback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String message);
}
