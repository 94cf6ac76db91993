/*
 * Registers a game account either from the device MAC address alone or from a phone account name
 * with a password and a code, then caches the session it gets back. buildRequestUrl encrypts the
 * request fields as JSON, wraps them under a sign field and posts them. handleResponse then writes
 * an account record through AccountManager and hands a BaseResponse to the callback. Both methods
 * branch on whether the AccountRequest in param has an empty account name, so the two must stay in
 * step.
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
 * 游戏用户注册任务。
 * 
 */
class RegisterTask extends BaseAccountTask {

    public RegisterTask(Context c, String key, ResponseCallback<BaseResponse> callback) {
        super(c, key, callback);
    }

    @Override
    protected boolean isParamValid() {
        // The casts in handleResponse and buildRequestUrl rely on param being an AccountRequest.
        return param != null && param instanceof AccountRequest;
    }

    @Override
    public boolean handleResponse(JSONObject jobj) {
        int retCode = jobj.getInteger("retCode");
        // Only retCode 200 counts as handled; any other code returns false, and nothing is saved
        // or reported here. A 200 whose data does not parse still returns true after reporting
        // -1002.
        if (retCode == 200) {
            JSONObject obj = parseJsonObject(jobj.getString("data"));
            if (obj == null) {
                if (callback != null) {
                    callback.onFailure(-1002, null);
                }
            } else {
                AccountRequest accountRequest = (AccountRequest) param;
                String loginId = obj.getString("gameLoginId");
                String password = obj.getString("gamePwd");
                String token = obj.getString("token");
                String accountName = obj.getString("accountName");
                String accountId = obj.getString("accountId");
                JSONObject tmp = new JSONObject();
                tmp.put("accountName", accountName);
                tmp.put("accountId", accountId);
                // An empty request account name marks a MAC registration (type 0) and anything
                // else a phone registration (type 1); the same test picks the endpoint in
                // buildRequestUrl.
                int type;
                if (TextUtils.isEmpty(accountRequest.getAccountName())) {
                    type = 0;
                    tmp.put("accountType", 0);
                } else {
                    type = 1;
                    tmp.put("accountType", 1);
                }
                tmp.put("token", token);
                tmp.put("time", System.currentTimeMillis());
                AccountManager.INSTANCE.saveAccount(context, accountName, tmp);
                // The returned id and token become the device default only for a MAC registration
                // when none is saved yet, so later MAC registrations never overwrite them;
                // buildRequestUrl sends these saved values on the next MAC request.
                if (TextUtils.isEmpty(accountRequest.getAccountName())
                    && TextUtils.isEmpty(AccountManager.INSTANCE.getSavedAccountId(context))) {
                    AccountManager.INSTANCE.saveAccountIdAndToken(accountId, token);
                }
                if (callback != null) {
                    // For example, a MAC registration yields BaseResponse(null, 0, loginId,
                    // password), while a phone registration carries the server's account name with
                    // type 1.
                    if (TextUtils.isEmpty(accountRequest.getAccountName())) {
                        callback.onSuccess(new BaseResponse(null, type, loginId, password));
                    } else {
                        callback.onSuccess(new BaseResponse(accountName, type, loginId, password));
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;
        AccountRequest param1 = (AccountRequest) param;
        String mac = CheckUtils.getMacAddress();
        if (TextUtils.isEmpty(param1.getAccountName())) {
            String accountId = AccountManager.INSTANCE.getSavedAccountId(context);
            String token = AccountManager.INSTANCE.getSavedToken(context);

            JSONObject jobj = new JSONObject();
            jobj.put("accountName", mac);
            jobj.put("accountId", accountId);
            jobj.put("mac", mac);
            jobj.put("appPkgName", packageName);
            jobj.put("token", token);

            String data = JSON.toJSONString(jobj);
            // The inner JSON is encrypted with the task key, and only the package name travels in
            // clear beside it as sign.
            String buffer = CryptoUtil.encrypt(data, key);

            jobj = new JSONObject();
            jobj.put("appPkgName", packageName);
            jobj.put("sign", buffer);
            url = HttpUtil2.post("https://sdk-api.example/app/v1/mac/register", JSON.toJSONString(jobj));
        } else {
            JSONObject jobj = new JSONObject();
            jobj.put("accountName", param1.getAccountName());
            // Base64.DEFAULT line-wraps and appends a newline, so the server receives the password
            // in exactly that form before the whole payload is encrypted.
            jobj.put("password", Base64.encodeToString(param1.getPassword().getBytes(), Base64.DEFAULT));
            jobj.put("mac", mac);
            jobj.put("code", param1.getCode());
            jobj.put("appPkgName", packageName);

            String data = JSON.toJSONString(jobj);
            String buffer = CryptoUtil.encrypt(data, key);

            jobj = new JSONObject();
            jobj.put("appPkgName", packageName);
            jobj.put("sign", buffer);
            url = HttpUtil2.post("https://sdk-api.example/app/v1/phone/register", JSON.toJSONString(jobj));
        }
        return url;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }
}
