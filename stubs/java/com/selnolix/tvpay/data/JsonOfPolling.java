// Stand-in for the Selnolix (kkpay) SDK's decrypted pay status: pay channel and trade status.
package com.selnolix.tvpay.data;

public class JsonOfPolling {

    private String pay_channel;
    private String trade_status;

    public String getPay_channel() {
        return pay_channel;
    }

    public String getTrade_status() {
        return trade_status;
    }

    @Override
    public String toString() {
        return "pay_channel=" + pay_channel + ", trade_status=" + trade_status;
    }
}
