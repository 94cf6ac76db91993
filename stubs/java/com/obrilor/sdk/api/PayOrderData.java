// Stand-in for the Fun (obrilor) SDK's order handed to its QR pay screen.
package com.obrilor.sdk.api;

import java.io.Serializable;

public class PayOrderData implements Serializable {

    private final String accountName;
    private final String appOrderCode;
    private final String commodityCount;
    private final String payMoney;
    private final String commodityName;
    private final String commodityId;
    private final int orderType;
    private final String serverId;
    private final String serverName;

    public PayOrderData(String accountName, String appOrderCode, String commodityCount, String payMoney,
            String commodityName, String commodityId, int orderType, String serverId, String serverName) {
        this.accountName = accountName;
        this.appOrderCode = appOrderCode;
        this.commodityCount = commodityCount;
        this.payMoney = payMoney;
        this.commodityName = commodityName;
        this.commodityId = commodityId;
        this.orderType = orderType;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAppOrderCode() {
        return appOrderCode;
    }

    public String getCommodityCount() {
        return commodityCount;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
