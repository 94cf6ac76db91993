// Stand-in for the Wangsu pay SDK's entry class. Billing stand-in: no cashier is shown and every
// order fails at once as not paid (code CODE_NOT_PAID, the stand-in's own).
package com.pridelix.wspay;

import android.app.Activity;
import android.content.Context;

public class WsPaySdk {

    public static final int CODE_NOT_PAID = -1;

    private static final WsPaySdk INSTANCE = new WsPaySdk();

    public static WsPaySdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, int mode, String appId) {
    }

    public void pay(Activity activity, WsPayOrder order, WsPayOrderCallback callback) {
        callback.onFail(CODE_NOT_PAID, "未支付");
    }
}
