/*
 * Resets the password of a phone account. buildRequestUrl posts the account name, the Base64
 * password, the device MAC and the code as encrypted JSON under a sign field. handleResponse
 * caches the returned token as a type 1 account record and reports the new credentials to the
 * callback. Unlike registration, the saved record holds no accountId, and the default id and token
 * are left untouched.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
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

class ResetPasswordTask extends BaseAccountTask {

    public ResetPasswordTask(Context c, String key, ResponseCallback<BaseResponse> callback) {
        super(c, key, callback);
    }

    @Override
    protected boolean isParamValid() {
        return param != null && param instanceof AccountRequest;
    }

    @Override
    protected boolean handleResponse(JSONObject jobj) {
        // getIntValue reads a missing retCode as 0, so such a reply returns false instead of
        // throwing.
        int retCode = jobj.getIntValue("retCode");
        if (retCode == 200) {
            JSONObject obj = parseJsonObject(jobj.getString("data"));
            // A 200 reply whose data cannot be parsed is still consumed (returns true) after
            // reporting -1002 with no message.
            if (obj == null) {
                if (callback != null) {
                    callback.onFailure(-1002, null);
                }
            } else {
                String accountName = obj.getString("accountName");
                String loginId = obj.getString("gameLoginId");
                String password = obj.getString("gamePwd");
                String token = obj.getString("token");
                JSONObject tmp = new JSONObject();
                tmp.put("accountName", accountName);
                tmp.put("accountType", 1);
                tmp.put("token", token);
                tmp.put("time", System.currentTimeMillis());
                AccountManager.INSTANCE.saveAccount(context, accountName, tmp);
                if (callback != null) {
                    // The type is fixed at 1 here, matching the phone branch of registration.
                    callback.onSuccess(new BaseResponse(accountName, 1,
                        loginId, password));
                }
            }
            return true;
        }
        return false;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    protected String buildRequestUrl() {
        AccountRequest param1 = (AccountRequest) param;
        JSONObject jobj = new JSONObject();
        jobj.put("accountName", param1.getAccountName());
        // Encoded the same way as the phone branch of RegisterTask, with Base64.DEFAULT wrapping
        // and a trailing newline.
        jobj.put("password", Base64.encodeToString(param1.getPassword().getBytes(), Base64.DEFAULT));
        jobj.put("mac", CheckUtils.getMacAddress());
        jobj.put("code", param1.getCode());
        jobj.put("appPkgName", packageName);
        String data = com.alibaba.fastjson.JSON.toJSONString(jobj);
        String buffer = CryptoUtil.encrypt(data, key);

        jobj = new JSONObject();
        jobj.put("appPkgName", packageName);
        jobj.put("sign", buffer);
        String url = HttpUtil2.post("https://sdk-api.example/app/v1/phone/resetpwd",
            com.alibaba.fastjson.JSON.toJSONString(jobj));
        return url;
    }
}
