package com.talrizo.core.data;

import java.math.BigDecimal;

/**
 * The device order being paid through a store's SDK, kept until the store reports the result and
 * the payment is submitted for verification.
 */
public class DeviceOrderPayInfo {

    /**
     * The device order being paid; transactionNo and transactionAccount come from the store.
     */
    private long deviceOrderId;
    private String transactionNo;
    private String transactionAccount;
    /**
     * BigDecimal keeps the amount exact, e.g. 19.90 stays 19.90 with no binary rounding.
     */
    private BigDecimal payMoney;

    public long getDeviceOrderId() {
        return deviceOrderId;
    }

    public void setDeviceOrderId(long deviceOrderId) {
        this.deviceOrderId = deviceOrderId;
    }

    public String getTransactionNo() {
        return transactionNo;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }

    public String getTransactionAccount() {
        return transactionAccount;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public void setPayMoney(BigDecimal payMoney) {
        this.payMoney = payMoney;
    }
}
