/*
 * Requests a payment order code and payment URL for a PayOrderRequest. buildRequestUrl looks up
 * the stored account, puts the order fields and account_id into JSON, and encrypts that with the
 * constructor's key into a sign field. It then posts packageName plus sign, and returns the reply
 * text. handleResponse turns a 200 reply's data into a PayOrderInfo. The casts in both methods
 * rely on isParamValid having accepted a PayOrderRequest.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.internal.AccountManager;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.PayOrderRequest;
import com.obrilor.sdk.internal.model.response.PayOrderResult;

/**
 * 请求支付订单号和URL任务。
 * 
 */
class PayOrderTask extends BaseAccountTask {

    public PayOrderTask(Context c, String key, ResponseCallback<PayOrderResult> callback) {
        super(c, key, callback);
    }

    @Override
    protected boolean isParamValid() {
        return param != null && param instanceof PayOrderRequest;
    }

    @Override
    public boolean handleResponse(JSONObject jobj) {
        int retCode = jobj.getInteger("retCode");
        if (retCode == 200) {
            // The data field is itself a JSON string and is parsed a second time. If that parse
            // yields null, the callback gets -1002, but true is still returned because a 200 reply
            // was handled.
            JSONObject obj = parseJsonObject(jobj.getString("data"));
            if (obj == null) {
                if (callback != null) {
                    callback.onFailure(-1002, null);
                }
            } else {
                PayOrderResult.PayOrderInfo orderInfo = new PayOrderResult.PayOrderInfo();
                // payGatewayId comes from the request, not the reply, so the caller sees the
                // gateway it asked for.
                orderInfo.payGatewayId = ((PayOrderRequest) param).getPayGatewayId();
                orderInfo.orderCode = obj.getString("order_code");
                orderInfo.payUrl = obj.getString("pay_url");
                if (callback != null) {
                    callback.onSuccess(new PayOrderResult(retCode, jobj.getString("retMsg"),
                        orderInfo));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;
        PayOrderRequest param1 = (PayOrderRequest) param;
        String accountName = param1.getAccountName();
        // With no account name, the MAC address is used as the account key for the lookup.
        if (accountName == null)
            accountName = CheckUtils.getMacAddress();
        AccountManager.AccountInfo account = AccountManager.INSTANCE.getAccount(context, accountName);
        if (account != null) {
            JSONObject tmp = new JSONObject();
            tmp.put("account_id", account.accountId);
            tmp.put("appPkgName", packageName);
            tmp.put("appOrderCode", param1.getAppOrderCode());
            tmp.put("orderType", param1.getOrderType());
            tmp.put("payMoney", param1.getPayMoney());
            tmp.put("payGatewayId", param1.getPayGatewayId());
            tmp.put("commodityName", param1.getCommodityName());
            tmp.put("commodityId", param1.getCommodityId());
            tmp.put("commodityCount", param1.getCommodityCount());
            tmp.put("serverId", param1.getServerId());
            tmp.put("serverName", param1.getServerName());

            String buffer = JSON.toJSONString(tmp);
            // The full order JSON is sent only in encrypted form; the outer body carries
            // appPkgName in plain text next to it.
            String sign = CryptoUtil.encrypt(buffer, key);

            tmp = new JSONObject();
            tmp.put("appPkgName", packageName);
            tmp.put("sign", sign);
            buffer = JSON.toJSONString(tmp);
            url = HttpUtil2.post("https://sdk-api.example/app/v1/pay/order", buffer);
        } else {
            // With no stored account, no request is sent. The callback gets -1000 and is cleared
            // so it is not called again.
            if (callback != null) {
                callback.onFailure(-1000, null);
                callback = null;
            }
        }
        return url;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
