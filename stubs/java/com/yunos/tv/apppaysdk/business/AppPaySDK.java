// Stand-in for the YunOS app pay SDK's entry class. Billing stand-in: before init an order fails
// with SDK_UN_INIT_ERROR; after it, no cashier is shown and the order ends cancelled (PAY_CANCEL).
package com.yunos.tv.apppaysdk.business;

import android.app.Application;

import com.yunos.tv.apppaysdk.business.bean.OrderPayStatus;
import com.yunos.tv.apppaysdk.business.listener.CreateOrderCallBack;
import com.yunos.tv.apppaysdk.business.parameters.CreateOrderParams;
import com.yunos.tv.apppaysdk.net.error.LocalError;
import com.yunos.tv.apppaysdk.util.ErrorMapper;

public class AppPaySDK {

    private static final AppPaySDK INSTANCE = new AppPaySDK();

    private boolean initialized = false;

    public static void init(Application application, String appKey, String appSecret) {
        INSTANCE.initialized = true;
    }

    public static AppPaySDK getInstance() {
        return INSTANCE;
    }

    public void createOrder(CreateOrderParams params, CreateOrderCallBack callBack) {
        if (!initialized) {
            callBack.createOrderFailed(ErrorMapper.toBusinessError(LocalError.SDK_UN_INIT_ERROR.e));
            return;
        }
        callBack.orderPayStatus(OrderPayStatus.PAY_CANCEL);
    }
}
