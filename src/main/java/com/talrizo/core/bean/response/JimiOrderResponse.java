package com.talrizo.core.bean.response;

/**
 * Payment info of a device order for Jimi (/getJimiTvPaymentInfo).
 */
public class JimiOrderResponse extends OrderResponse {
}
