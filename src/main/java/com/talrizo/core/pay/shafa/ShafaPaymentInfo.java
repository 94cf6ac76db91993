/*
 * Builds a payment-info query for one order. The id given to the constructor becomes the only
 * parameter, order_id, sent to the path returned by getPath.
 */
package com.talrizo.core.pay.shafa;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

/**
 * 支付信息查询请求
 */
public class ShafaPaymentInfo extends EcPlainBaseRequest {

    long orderId;

    public ShafaPaymentInfo(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getPath() {
        return "/getShafaPaymentInfo";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);

    }

}
