// Stand-in for the Fun (obrilor) account SDK's pay order reply.
package com.obrilor.sdk.internal.model.response;

public class PayOrderResult {

    private final int retCode;
    private final String retMsg;
    private final PayOrderInfo orderInfo;

    public PayOrderResult(int retCode, String retMsg, PayOrderInfo orderInfo) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.orderInfo = orderInfo;
    }

    public PayOrderInfo getOrderInfo() {
        return orderInfo;
    }

    public static class PayOrderInfo {
        public String payGatewayId;
        public String orderCode;
        public String payUrl;
    }
}
