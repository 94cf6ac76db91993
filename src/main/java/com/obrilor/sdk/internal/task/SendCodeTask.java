/*
 * Asks the server to send an SMS code to the requested phone. The phone, MAC address and package
 * name are encrypted with the key into the sign field and posted. A decrypted reply with retCode
 * 200 yields a KeyResult holding retCode, retMsg and data. Other codes return false, so runTask
 * reports their retCode and retMsg.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.PhoneRequest;
import com.obrilor.sdk.internal.model.response.KeyResult;

/**
 * 发送短信任务
 */
class SendCodeTask extends BaseAccountTask {

    public SendCodeTask(Context context, String key, ResponseCallback<KeyResult> callback) {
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
        // getIntValue reads a missing retCode as 0, which then takes the failure path.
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
        String mac = CheckUtils.getMacAddress();

        JSONObject jsonParam = new JSONObject();
        jsonParam.put("phone", param.getPhone());
        jsonParam.put("mac", mac);
        jsonParam.put("appPkgName", packageName);

        String content = JSON.toJSONString(jsonParam);
        // The whole parameter JSON is encrypted with the task key; the outer request holds only
        // this ciphertext and the package name.
        String sign = CryptoUtil.encrypt(content, key);

        JSONObject jsonRequest = new JSONObject();
        jsonRequest.put("appPkgName", packageName);
        jsonRequest.put("sign", sign);

        content = JSON.toJSONString(jsonRequest);

        // The returned string is the server's reply body, which runTask decrypts because
        // isEncrypted is true.
        url = HttpUtil2.post("https://sdk-api.example/app/v1/phone/sendcode", content);
        return url;
    }
}
