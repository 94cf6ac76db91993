/*
 * Builds a payment-info query that carries an order id and a cash amount. The constructor stores
 * both, and fillParams adds them as order_id and cashAmt for the path returned by getPath.
 */
package com.talrizo.core.pay.domy;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

/**
 * 支付信息查询请求
 */
public class DomyPaymentInfo extends EcPlainBaseRequest {

    long orderId;
    String cashAmt;
    public DomyPaymentInfo(Context context, long orderId, String cashAmt) {
        super(context);
        this.orderId = orderId;
        this.cashAmt = cashAmt;
    }

    @Override
    public String getPath() {
        return "/getDomyPaymentInfo";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);
        // The amount arrives as a String and is passed on as given, so the caller fixes its
        // format.
        putParams(set, "cashAmt", "" + cashAmt);

    }

}
