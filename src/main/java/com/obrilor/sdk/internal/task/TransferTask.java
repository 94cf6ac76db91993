/*
 * Moves an account to a phone login. The account name, Base64 password, verification code and MAC
 * address are encrypted with the key and posted. On retCode 200, the decrypted data object
 * supplies the new name, the token and the game login credentials. The account is cached under the
 * returned name with type 1, and the credentials are reported through BaseResponse. Unlike
 * AccountLoginTask, the cache entry stores no accountId.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.internal.AccountManager;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.AccountRequest;
import com.obrilor.sdk.internal.model.response.BaseResponse;

/**
 * 转移帐号任务
 */
class TransferTask extends BaseAccountTask {

    public TransferTask(Context context, String key, ResponseCallback<BaseResponse> callback) {
        super(context, key, callback);
    }

    @Override
    protected boolean isParamValid() {
        return (param != null && param instanceof AccountRequest);
    }

    @Override
    public boolean handleResponse(JSONObject jsonResult) {
        boolean retResult = false;
        // Only 200 is handled here; other codes return false and runTask reports their retCode and
        // retMsg.
        int retCode = jsonResult.getInteger("retCode");

        if (retCode == 200) {
            JSONObject jsonData = parseJsonObject(jsonResult.getString("data"));
            // A missing or unparsable data object is reported as -1002 and counted as handled, so
            // no second report follows.
            if (jsonData == null) {
                if (callback != null) {
                    callback.onFailure(-1002, null);
                }
                retResult = true;
            } else {
                retResult = true;

                AccountRequest param = (AccountRequest)this.param;

                String gameLoginId = jsonData.getString("gameLoginId");
                String gamePwd = jsonData.getString("gamePwd");
                String token = jsonData.getString("token");
                String accountName = jsonData.getString("accountName");

                //缓存帐号
                JSONObject accountObj = new JSONObject();
                accountObj.put("accountName", accountName);
                // Always type 1 here, whatever the request contained.
                accountObj.put("accountType", 1);
                accountObj.put("token", token);
                accountObj.put("time", System.currentTimeMillis());

                AccountManager.INSTANCE.saveAccount(context, accountName, accountObj);

                String userName = accountName;
                // The cached entry keeps the name either way. Only the reported user name becomes
                // null when the request had no account name.
                if (TextUtils.isEmpty(param.getAccountName())) {
                    userName = null;
                }

                if (callback != null) {
                    callback.onSuccess(new BaseResponse(userName, 1, gameLoginId, gamePwd));
                }
            }
        }
        return retResult;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;
        AccountRequest param = (AccountRequest)this.param;

        String mac = CheckUtils.getMacAddress();

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("accountName", param.getAccountName());
        // getPassword must not return null, since getBytes is called on it directly.
        // Base64.DEFAULT adds a trailing line break, which becomes part of the encrypted payload.
        jsonParam.put("password", Base64.encodeToString(param.getPassword().getBytes(), Base64.DEFAULT));
        jsonParam.put("mac", mac);
        jsonParam.put("code", param.getCode());
        jsonParam.put("appPkgName", packageName);

        String content = JSON.toJSONString(jsonParam);
        String sign = CryptoUtil.encrypt(content, key);

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("appPkgName", packageName);
        jsonRequest.put("sign", sign);

        content = JSON.toJSONString(jsonRequest);

        url = HttpUtil2.post("https://sdk-api.example/app/v1/mac/transfer/phone", content);
        return url;
    }
}
