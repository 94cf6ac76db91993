/*
 * Pairs an order with its payment callback; app key and secret are read from PayConfig on each
 * call, and notifyFailure reports a status code with the order when a callback is set.
 */
package com.ixvevio.pay.result;

import com.ixvevio.pay.OrderInfo;
import com.ixvevio.pay.PayConfig;

public class PayResultHolder {

    public OrderInfo order;
    public PayConfig.PayCallback	callback;

    public PayResultHolder(OrderInfo order, PayConfig.PayCallback	callback) {
        this.order = order;
        this.callback = callback;
    }

    public final String getAppKey() {
        return PayConfig.getAppKey();
    }

    public final String getAppSecret() {
        return PayConfig.getAppSecret();
    }

    public final void notifyFailure(int statusCode) {
        if (null != callback)
            callback.onResult(statusCode, order);
    }
}
