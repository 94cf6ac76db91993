package com.selnolix.tvpay.uuc;

/**
 * The user-center link that the receiver and the order/goods/identification requests carry along;
 * none of them calls into it.
 */
public interface UUCProxy {
}
