/*
 * Builds a payment-info query for an order, optionally naming a package. The constructor stores
 * both values, and fillParams always sends order_id but adds package_name only when one was given.
 */
package com.talrizo.core.pay.hisense;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.util.Set;

/**
 * 支付信息查询请求
 */
public class HisensePaymentInfo extends EcPlainBaseRequest {
    private long orderId;
    private String packageName;

    public HisensePaymentInfo(Context context, long orderId, String packageName) {
        super(context);
        this.orderId = orderId;
        this.packageName = packageName;
    }

    @Override
    public String getPath() {
        return "/getHisenseTvPaymentInfo";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);
        // A null package name leaves the parameter out entirely rather than sending an empty
        // value.
        if (packageName != null) {
            putParams(set, "package_name", packageName);
        }

    }

}
