package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for the Alipay TV cashier (/getAlipayTvPaymentInfo2).
 */
public class CreateOrderResponse extends OrderResponse {
}
