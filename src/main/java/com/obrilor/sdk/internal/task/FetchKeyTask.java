/*
 * Fetches a key string for this app's package from the SDK service and passes it to the callback
 * as a KeyResult. buildRequestUrl performs the HTTP GET itself, so its return value is the
 * response text, and handleResponse then reads retCode and data from the parsed JSON.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.response.KeyResult;

class FetchKeyTask extends BaseAccountTask {

    public FetchKeyTask(Context c, ResponseCallback<KeyResult> callback) {
        super(c, callback);
    }

    @Override
    protected boolean isParamValid() {
        return true;
    }

    @Override
    protected boolean handleResponse(JSONObject jobj) {
        int retCode = jobj.getIntValue("retCode");
        // Only code 200 counts as handled; the raw data string, unparsed, becomes the key, with an
        // empty message.
        if (retCode == 200) {
            String data = jobj.getString("data");
            if (callback != null) {
                callback.onSuccess(new KeyResult(retCode, "", data));
            }
            return true;
        }
        return false;
    }

    @Override
    protected String buildRequestUrl() {
        String url = null;
        // The request is made only in debug mode or on a platform CheckUtils accepts. Otherwise
        // the callback gets -1007 and is cleared so nothing further reaches it, and null is
        // returned.
        if (FunSdkHelper.getInstance().testIsDebug() || CheckUtils.isFunTvPlatform(context)) {
            url = HttpUtil2.get("https://sdk-api.example/app/v1/key?appPkgName=" + packageName);
            // Strips one trailing CRLF, so a 12-character body ending in "\r\n" becomes 10
            // characters.
            if (!TextUtils.isEmpty(url) && url.endsWith("\r\n")) {
                url = url.substring(0, (url.length() - "\r\n".length()));
            }
        } else {
            if (callback != null) {
                callback.onFailure(-1007, "fun sdk can not run on non-funtv platform.");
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
