// Stand-in for the Wangsu pay SDK's order callback.
package com.pridelix.wspay;

public interface WsPayOrderCallback {

    void onSuccess(String orderNo);

    void onFail(int code, String msg);
}
