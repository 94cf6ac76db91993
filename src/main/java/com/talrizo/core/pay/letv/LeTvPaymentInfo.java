/*
 * Builds a payment-info query for an order with an optional coupon instance. The order id is
 * always sent as order_id, and the coupon id is sent only when present.
 */
package com.talrizo.core.pay.letv;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

/**
 * 支付信息查询请求
 */
public class LeTvPaymentInfo extends EcPlainBaseRequest {

    long orderId;

    /**
     * A boxed Long, so null can mean no coupon.
     */
    Long couponInstId;

    public LeTvPaymentInfo(Context context, long orderId, Long couponInstId) {
        super(context);
        this.orderId = orderId;
        this.couponInstId = couponInstId;
    }

    @Override
    public String getPath() {
        return "/getLeTvPaymentInfo2";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);
        // When no coupon was passed, the request carries only order_id.
        if(couponInstId!=null){
            putParams(set, "coupon_inst_id", "" + couponInstId);
        }
    }

}
