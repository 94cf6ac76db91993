/*
 * Reports whether a phone number is registered, as a PhoneStateResponse state. If an account for
 * that number is already cached, it answers state 2 at once without a request. Otherwise it posts
 * the encrypted number and maps the decrypted retCode: 200 to state 1, 439 to state 2 and 608 to
 * state 3. Any other code is left for the base class to report.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.internal.AccountManager;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.PhoneRequest;
import com.obrilor.sdk.internal.model.response.PhoneStateResponse;

/**
 * 注册检查任务
 */
class RegisteredCheckTask extends BaseAccountTask {

    public RegisteredCheckTask(Context context, String key, ResponseCallback<PhoneStateResponse> cb) {
        super(context, key, cb);
    }

    @Override
    protected boolean isParamValid() {
        return (param != null && param instanceof PhoneRequest);
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    @Override
    public boolean handleResponse(JSONObject jsonResult) {
        // Starts as true so the three mapped codes count as handled; only the final else clears
        // it.
        boolean retResult = true;

        int retCode = jsonResult.getIntValue("retCode");

        if (retCode == 439) {
            if (callback != null) {
                callback.onSuccess(new PhoneStateResponse(2) );
            }
        } else if(retCode == 608) {
            if (callback != null) {
                callback.onSuccess(new PhoneStateResponse(3) );
            }
        } else if (retCode == 200) {
            if (callback != null) {
                callback.onSuccess(new PhoneStateResponse(1) );
            }
        } else {
            retResult = false;
        }

        return retResult;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;

        PhoneRequest param = (PhoneRequest)this.param;
        // The phone number serves as the account name, both for the cache lookup and in the
        // request.
        String accountName = param.getPhone();

        // 先读取帐号缓存
        AccountManager.AccountInfo accountInfo = AccountManager.INSTANCE.getAccount(context, accountName);
        // A cached entry is answered with state 2 directly. url stays null because no request is
        // made.
        if (accountInfo != null) {
            if (callback != null) {
                callback.onSuccess(new PhoneStateResponse(2) );
            }
        } else {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("accountName", param.getPhone());
            jsonParam.put("appPkgName", packageName);

            String content = JSON.toJSONString(jsonParam);
            // The inner JSON is encrypted whole with the task key, and only the package name
            // travels in clear beside it.
            String sign = CryptoUtil.encrypt(content, key);

            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put("appPkgName", packageName);
            jsonRequest.put("sign", sign);

            content = JSON.toJSONString(jsonRequest);

            url = HttpUtil2.post("https://sdk-api.example/app/v1/phone/registered", content);
        }

        return url;
    }

}
