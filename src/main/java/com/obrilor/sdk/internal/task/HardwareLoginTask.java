/*
 * Logs in with the device's MAC address as the hardware code using a GET request. It then stores
 * the returned user id and token in AccountManager and reports them in a KeyResult. Outside debug
 * mode it first refuses to run unless CheckUtils recognises the platform. It is built without a
 * key, its reply is read unencrypted, and the reply's status is in code instead of retCode.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.internal.AccountManager;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.response.KeyResult;

/**
 * 硬件登录
 */
class HardwareLoginTask extends BaseAccountTask {

    public HardwareLoginTask(Context context, ResponseCallback<KeyResult> callback) {
        super(context, callback);
    }

    @Override
    protected boolean isParamValid() {
        // The task takes no parameter, so validation always passes.
        return true;
    }

    @Override
    protected boolean isEncrypted() {
        return false;
    }

    @Override
    protected boolean handleResponse(JSONObject jsonResult) {
        boolean retResult = false;

        // This reply uses code rather than retCode. On anything but 200, false is returned and
        // runTask builds its failure report from the retCode field instead.
        final int resultCode = jsonResult.getIntValue("code");

        if (resultCode == 200) {
            retResult = true;

            final String userName = jsonResult.getString("user_name");
            String userId = jsonResult.getString("user_id");
            String token = jsonResult.getString("token");

            // Stored before the callback runs, so the id and token are already saved when
            // onSuccess is called.
            AccountManager.INSTANCE.saveAccountIdAndToken(userId, token);

            if (callback != null) {
                // The KeyResult carries 200, the user id and the token.
                callback.onSuccess(new KeyResult(200, userId, token));
            }
        }
        return retResult;
    }

    @Override
    protected String buildRequestUrl() {

        // The platform check is skipped in debug mode.
        if (!FunSdkHelper.getInstance().testIsDebug()) {
            if (!CheckUtils.isFunTvPlatform(context)) {
                if (callback != null) {
                    callback.onFailure(-1007, "this sdk can not run on unsupported platform.");
                }
                // Returns null after a -1007 callback, which is dropped so that the base class
                // does not report the null as an empty result too.
                callback = null;
                return null;
            }
        }

        String mac = CheckUtils.getMacAddress();

        return HttpUtil2.get("https://login.example/api/account/login" + "?hardware_code=" + mac + "&app_code=" + "funtv");
    }
}
