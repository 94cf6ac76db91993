/*
 * Requests a fun code for a phone number. It signs the phone, the MAC address, a timestamp and the
 * key with SignUtil, encrypts the full payload with the key and posts it. When retCode is 200, the
 * decrypted reply's retMsg and data are returned in a KeyResult. Other codes fall back to the base
 * class failure report.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.util.SignUtil;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.PhoneRequest;
import com.obrilor.sdk.internal.model.response.KeyResult;

/**
 * fun code任务类
 */
class FunCodeTask extends BaseAccountTask {

    public FunCodeTask(Context context, String key, ResponseCallback<KeyResult> callback) {
        super(context, key, callback);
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
    protected boolean handleResponse(JSONObject jsonResult) {
        boolean retResult = false;
        // getIntValue turns a missing retCode into 0, which is not 200 and so is reported as a
        // failure by runTask.
        int retCode = jsonResult.getIntValue("retCode");

        if (retCode == 200) {
            retResult = true;

            String retMsg = jsonResult.getString("retMsg");
            String data = jsonResult.getString("data");

            if (callback != null) {
                callback.onSuccess(new KeyResult(retCode, retMsg, data));
            }
        }
        return retResult;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;

        PhoneRequest param = (PhoneRequest)this.param;

        String phone = param.getPhone();
        String account = CheckUtils.getMacAddress();
        // The current time in milliseconds as a decimal string. It is sent as random and is part
        // of the signed text, so each request's signature differs.
        String random = String.valueOf(System.currentTimeMillis());
        // The signed text is a plain concatenation with no separators, in the order phone, MAC,
        // random, key. The key itself never appears in the payload.
        String sign = SignUtil.sign(phone + account + random +  key);

        JSONObject jsonData = new JSONObject();
        jsonData.put("phone", phone);
        jsonData.put("random", random);
        jsonData.put("account", account);
        jsonData.put("sign", sign);

        String content = JSON.toJSONString(jsonData);
        // sign is reused: the signature from above now sits inside the encrypted payload, and this
        // ciphertext becomes the outer sign field.
        sign = CryptoUtil.encrypt(content, key);

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("appPkgName", packageName);
        jsonRequest.put("sign", sign);

        content = JSON.toJSONString(jsonRequest);

        url = HttpUtil2.post("https://sdk-api.example/app/v1/phone/funcode", content);
        return url;
    }
}
