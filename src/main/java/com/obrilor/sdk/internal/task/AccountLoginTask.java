/*
 * Logs an account in through one of three request shapes chosen by the login type, then caches the
 * returned account and reports the game login id and password. buildRequestUrl runs inside
 * BaseAccountTask.runTask on the background thread. It builds a JSON payload, encrypts it with the
 * task key into a sign field, wraps that with the package name, posts it and returns the response
 * body. Because isEncrypted is true, runTask decrypts that body before handleResponse sees it.
 * When buildRequestUrl reports its own failure it clears callback, so the base class adds no
 * second report.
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
import com.obrilor.sdk.internal.model.request.LoginRequest;
import com.obrilor.sdk.internal.model.response.BaseResponse;

/**
 * 帐号登录任务
 */
class AccountLoginTask extends BaseAccountTask {

    public AccountLoginTask(Context context, String key, ResponseCallback<BaseResponse> callback) {
        super(context, key, callback);
    }

    @Override
    protected boolean isParamValid() {
        return (param != null && param instanceof LoginRequest);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    public boolean handleResponse(JSONObject jsonResult) {
        boolean retResult = false;
        // Only retCode 200 is handled here. Any other value returns false, and runTask then
        // reports onFailure with that retCode and retMsg.
        int retCode = jsonResult.getInteger("retCode");

        if (retCode == 200) {
            // The data field is itself a JSON string and is parsed a second time. If it is missing
            // or unparsable, -1002 is reported here and true is returned so runTask does not
            // report again.
            JSONObject jsonData = parseJsonObject(jsonResult.getString("data"));

            if (jsonData == null) {
                if (callback != null) {
                    callback.onFailure(-1002, null);
                }
                retResult = true;
            } else {
                retResult = true;

                LoginRequest param = (LoginRequest)this.param;

                String gameLoginId = jsonData.getString("gameLoginId");
                String gamePwd = jsonData.getString("gamePwd");

                String accountName = jsonData.getString("accountName");
                String token = jsonData.getString("token");

                String accountId = jsonData.getString("accountId");

                //缓存帐号
                JSONObject accountObj = new JSONObject();
                accountObj.put("accountName", accountName);
                accountObj.put("accountId", accountId);
                // The account type follows the request, not the response. An empty request account
                // name stores 0 and any other name stores 1, and the same test below picks which
                // BaseResponse is sent.
                if (TextUtils.isEmpty(param.getAccountName()))
                    accountObj.put("accountType", 0);
                else
                    accountObj.put("accountType", 1);
                accountObj.put("token", token);
                accountObj.put("time", System.currentTimeMillis());

                // The cache entry is keyed by the account name from the response. The login type 2
                // branch later looks it up by that name to reuse its accountId and token.
                AccountManager.INSTANCE.saveAccount(context, accountName, accountObj);

                if (callback != null){
                    if (TextUtils.isEmpty(param.getAccountName()))
                        callback.onSuccess(new BaseResponse(null, 0, gameLoginId, gamePwd));
                    else
                        callback.onSuccess(new BaseResponse(accountName, 1, gameLoginId, gamePwd));
                }
            }
        }
        return retResult;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;
        LoginRequest param = (LoginRequest)this.param;
        String accountName = param.getAccountName();

        // Read once here and sent as the mac field in every branch.
        String mac = CheckUtils.getMacAddress();

        // 类型1：设备帐号登录
        if (1 == param.getLoginType()) {
            // Device login ignores the request's account name and uses the MAC address as the
            // name, paired with the account id and token saved earlier in AccountManager.
            accountName = CheckUtils.getMacAddress();
            String accountId = AccountManager.INSTANCE.getSavedAccountId(context);
            String token = AccountManager.INSTANCE.getSavedToken(context);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("accountName", accountName);
            jsonParam.put("accountId", accountId);
            jsonParam.put("mac", mac);
            jsonParam.put("appPkgName", packageName);
            jsonParam.put("token", token);

            String content = JSON.toJSONString(jsonParam);
            // The whole parameter JSON is encrypted with the task key, and the outer request
            // carries only the package name and this ciphertext.
            String sign = CryptoUtil.encrypt(content, key);

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("appPkgName", packageName);
            jsonRequest.put("sign", sign);

            content = JSON.toJSONString(jsonRequest);

            // HttpUtil2.post returns the response body, so url holds the server's reply, which
            // runTask then decrypts.
            url = HttpUtil2.post("https://sdk-api.example/app/v1/account/login", content);
            return url;
        }

        // 类型2：使用缓存的token登录
        if (2 == param.getLoginType()) {

            // 先读取帐号缓存
            AccountManager.AccountInfo accountInfo = AccountManager.INSTANCE.getAccount(context, accountName);
            // Token login needs a cached entry for the given account name. Without one, no request
            // is sent, -1008 is reported and callback is cleared, so the null return does not also
            // produce -1002.
            if (accountInfo != null) {

                JSONObject jsonParam = new JSONObject();
                jsonParam.put("accountName", accountName);
                jsonParam.put("mac", mac);
                jsonParam.put("appPkgName", packageName);
                jsonParam.put("accountId", accountInfo.accountId);
                jsonParam.put("token", accountInfo.token);

                String content = JSON.toJSONString(jsonParam);
                String sign = CryptoUtil.encrypt(content, key);

                JSONObject jsonRequest = new JSONObject();
                jsonRequest.put("appPkgName", packageName);
                jsonRequest.put("sign", sign);

                content = JSON.toJSONString(jsonRequest);

                url = HttpUtil2.post("https://sdk-api.example/app/v1/account/login", content);
            } else {
                if (callback != null) {
                    callback.onFailure(-1008, null);
                    callback = null;
                }
            }
            return url;
        }

        String password = param.getPassword();

        // An empty password reports -1005 and returns null without a request; the callback is
        // then dropped, so that the base task does not also report -1002.
        if (!TextUtils.isEmpty(password)) {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("accountName", accountName);
            jsonParam.put("mac", mac);
            jsonParam.put("appPkgName", packageName);
            // The password is Base64 encoded before it goes into the payload, which is then
            // encrypted as a whole.
            jsonParam.put("password", Base64.encodeToString(password.getBytes(), Base64.DEFAULT));

            String content = JSON.toJSONString(jsonParam);
            String sign = CryptoUtil.encrypt(content, key);

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("appPkgName", packageName);
            jsonRequest.put("sign", sign);

            content = JSON.toJSONString(jsonRequest);

            url = HttpUtil2.post("https://sdk-api.example/app/v1/account/login", content);
        } else {
            if (callback != null) {
                callback.onFailure(-1005, null);
                callback = null;
            }
        }
        return url;
    }
}
