// Stand-in for the Fun (obrilor) account SDK's list of pay gateways.
package com.obrilor.sdk.internal.model.response;

import java.util.List;

public class GatewayListResult {

    private final int retCode;
    private final String retMsg;
    private final List<Gateway> items;

    public GatewayListResult(int retCode, String retMsg, List<Gateway> items) {
        this.retCode = retCode;
        this.retMsg = retMsg;
        this.items = items;
    }

    public List<Gateway> getItems() {
        return items;
    }

    public static class Gateway {
        public String balance;
        public String gatewayId;
        public String gatewayImg;
        public String gatewayName;
        public String gatewayType;
        public String orderCode;
        public String payDesc;
        public String payUrl;
        public String recommend;
    }
}
