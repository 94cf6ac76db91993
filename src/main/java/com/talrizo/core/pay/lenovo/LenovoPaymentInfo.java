/*
 * Builds a payment-info query for one order. The constructor keeps the id, and fillParams emits it
 * as order_id, in decimal, for the path returned by getPath.
 */
package com.talrizo.core.pay.lenovo;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

/**
 * 支付信息查询请求
 */
public class LenovoPaymentInfo extends EcPlainBaseRequest {

    long orderId;

    public LenovoPaymentInfo(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getPath() {
        return "/getLenovoTvPaymentInfo";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);
    }

}
