package com.lanvezo.ott.pay.apppay.core;

/**
 * One app-pay order: start() prepares its pay link, notifyStatus() reports the payment's outcome
 * (return code, trade number, message).
 */
public interface PayTask {

    void start();

    /**
     * Reports the outcome of the order begun by start(); all three values arrive as strings.
     */
    void notifyStatus(String code, String bizTradeNo, String message);
}
