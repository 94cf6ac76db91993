// Stand-in for the Fun (obrilor) account SDK's pay order request.
package com.obrilor.sdk.internal.model.request;

import java.math.BigDecimal;

public class PayOrderRequest {

    private final String accountName;
    private final String appOrderCode;
    private final int orderType;
    private final BigDecimal payMoney;
    private final String payGatewayId;
    private final String commodityName;
    private final String commodityId;
    private final String commodityCount;
    private final String serverId;
    private final String serverName;

    public PayOrderRequest(String accountName, String appOrderCode, int orderType, BigDecimal payMoney,
            String payGatewayId, String commodityName, String commodityId, String commodityCount,
            String serverId, String serverName) {
        this.accountName = accountName;
        this.appOrderCode = appOrderCode;
        this.orderType = orderType;
        this.payMoney = payMoney;
        this.payGatewayId = payGatewayId;
        this.commodityName = commodityName;
        this.commodityId = commodityId;
        this.commodityCount = commodityCount;
        this.serverId = serverId;
        this.serverName = serverName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAppOrderCode() {
        return appOrderCode;
    }

    public int getOrderType() {
        return orderType;
    }

    public BigDecimal getPayMoney() {
        return payMoney;
    }

    public String getPayGatewayId() {
        return payGatewayId;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public String getCommodityId() {
        return commodityId;
    }

    public String getCommodityCount() {
        return commodityCount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }
}
