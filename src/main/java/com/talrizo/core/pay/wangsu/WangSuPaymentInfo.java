/*
 * Builds a payment-info query for one order. The constructor keeps the order id, and fillParams
 * adds it as order_id, written in decimal, for the path named by getPath.
 */
package com.talrizo.core.pay.wangsu;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

/**
 * 支付信息查询请求
 */
public class WangSuPaymentInfo extends EcPlainBaseRequest {

    long orderId;

    public WangSuPaymentInfo(Context context, long orderId) {
        super(context);
        this.orderId = orderId;
    }

    @Override
    public String getPath() {
        return "/getWangSuTvPaymentInfo";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);

    }

}
