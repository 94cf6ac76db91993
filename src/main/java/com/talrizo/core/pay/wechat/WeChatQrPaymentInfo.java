/*
 * Builds a QR-code payment-info query for an order, with an optional price and subject. Each
 * optional value is added only when it is not null, after the always-present order_id.
 */
package com.talrizo.core.pay.wechat;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;

import java.math.BigDecimal;
import java.util.Set;

/**
 * 微信二维码支付信息查询请求
 */
public class WeChatQrPaymentInfo extends EcPlainBaseRequest {


    long orderId;

    BigDecimal price;

    String subject;

    public WeChatQrPaymentInfo(Context context, long orderId, BigDecimal price, String subject) {
        super(context);
        this.orderId = orderId;
        this.price = price;
        this.subject = subject;
    }

    @Override
    public String getPath() {
        return "/getWeChatTvQrPaymentInfo_Platform";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        putParams(set, "order_id", "" + orderId);
        if (price != null) {
            // Concatenation uses BigDecimal.toString, which keeps the scale, so a price of 9.90 is
            // sent as "9.90", not "9.9".
            putParams(set, "price", "" + price);
        }
        // A null subject is left out rather than sent.
        if (subject != null) {
            putParams(set, "subject", "" + subject);
        }
    }

}
