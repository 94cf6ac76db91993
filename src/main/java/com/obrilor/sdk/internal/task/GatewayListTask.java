/*
 * Fetches the payment gateway list for a cached account with a plain GET; isEncrypted is false, so
 * the reply is parsed as it arrives. buildRequestUrl looks the account up in AccountManager to
 * supply the account id and token. handleResponse turns each element of the data array into a
 * GatewayListResult.Gateway. A missing cached account, an empty list and a non-200 retCode each
 * end in a single failure callback.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.internal.AccountManager;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.AccountRequest;
import com.obrilor.sdk.internal.model.response.GatewayListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 网关列表任务
 */
class GatewayListTask extends BaseAccountTask {

    public GatewayListTask(Context context, String key, ResponseCallback<GatewayListResult> callback) {
        super(context, key, callback);
    }

    @Override
    protected boolean isParamValid() {
        return (param != null && param instanceof AccountRequest);
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }

    @Override
    public boolean handleResponse(JSONObject jsonResult) {
        boolean retResult = false;

        final int resultCode = jsonResult.getInteger("retCode");

        if (resultCode == 200) {

            final String ORDER_RET_MSG = "retMsg";

            // data holds a JSON array encoded as a string, so it is parsed a second time;
            // unparsable text gives null.
            JSONArray jsonData = parseJsonArray(jsonResult.getString("data"));

            // A null or empty list is reported as -1002, and true is returned so runTask does not
            // add a second report carrying retCode 200.
            if (jsonData == null || jsonData.size() <= 0) {
                if (callback != null) {
                    callback.onFailure(-1002, null);
                }
                retResult = true;
            } else {
                retResult = true;

                // Presized to the array length. Every element is copied in turn, so the result
                // keeps the server's order.
                List<GatewayListResult.Gateway> gatewayList = new ArrayList<GatewayListResult.Gateway>(jsonData.size());

                for (int i = 0; i < jsonData.size(); ++ i) {
                    // Each element must be a JSON object; the cast throws on any other value.
                    JSONObject jsonGateway = (JSONObject) jsonData.get(i);

                    GatewayListResult.Gateway gateway = new GatewayListResult.Gateway();

                    // Every gateway field is read as a string whatever its JSON type, and a
                    // missing key leaves that field null.
                    gateway.balance = jsonGateway.getString("balance");
                    gateway.gatewayId = jsonGateway.getString("gateway_id");
                    gateway.gatewayImg = jsonGateway.getString("gateway_img");
                    gateway.gatewayName = jsonGateway.getString("gateway_name");
                    gateway.gatewayType = jsonGateway.getString("gateway_type");
                    gateway.orderCode = jsonGateway.getString("order_code");
                    gateway.payDesc = jsonGateway.getString("pay_desc");
                    gateway.payUrl = jsonGateway.getString("pay_url");
                    gateway.recommend = jsonGateway.getString("recommend");

                    gatewayList.add(gateway);
                }

                if (callback != null) {
                    callback.onSuccess(new GatewayListResult(resultCode,
                                    jsonResult.getString(ORDER_RET_MSG),
                                    gatewayList));
                }
            }
        }
        return retResult;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;
        AccountRequest param = (AccountRequest)this.param;

        String accountName = param.getAccountName();
        // Only null falls back to the MAC address; an empty name is looked up as given.
        if (accountName == null)
            accountName = CheckUtils.getMacAddress();

        // 先读取帐号缓存
        AccountManager.AccountInfo accountInfo = AccountManager.INSTANCE.getAccount(context, accountName);
        if (accountInfo != null) {

            StringBuilder sb = new StringBuilder();
            // The query fields come from the generic AccountRequest: the password supplies
            // commodity_id and the code supplies price. The account id and token come from the
            // cached entry.
            sb.append("https://sdk-api.example/api/gateway/getGateway").append("?")
                    .append("commodity_id=").append(param.getPassword()).append("&")
                    .append("account_id=").append(accountInfo.accountId).append("&")
                    .append("price=").append(param.getCode()).append("&")
                    .append("token=").append(accountInfo.token);

            url = HttpUtil2.get(sb.toString());
        } else {
            if (callback != null) {
                // Without a cached account, no request is sent and -1000 is reported; the callback
                // is then dropped so that the base task does not report -1002 as well.
                callback.onFailure(-1000, null);
                callback = null;
            }
        }
        return url;
    }
}
