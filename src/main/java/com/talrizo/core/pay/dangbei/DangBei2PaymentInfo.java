/*
 * Builds a payment-info query for one order. The id given to the constructor is the only state,
 * and fillParams sends it under order_id to the path returned by getPath.
 */
package com.talrizo.core.pay.dangbei;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

/**
 * 支付信息查询请求
 */
public class DangBei2PaymentInfo extends EcPlainBaseRequest {

    long orderId;

    public DangBei2PaymentInfo(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getPath() {
        return "/getDangBei2TvPaymentInfo";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);

    }

}
