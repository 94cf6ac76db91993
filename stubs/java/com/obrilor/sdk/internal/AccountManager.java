// Stand-in for the Fun (obrilor) SDK's account cache: accounts by name and the device account's
// id and token, kept in the app's SharedPreferences.
package com.obrilor.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.internal.task.AccountTaskManager;

public enum AccountManager {

    INSTANCE;

    private static final String PREFS = "obrilor_accounts";
    private static final String KEY_ACCOUNT = "account_";
    private static final String KEY_LAST = "last_account";
    private static final String KEY_DEVICE_ID = "device_account_id";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    public static class AccountInfo {
        public String accountName;
        public String accountId;
        public int accountType;
        public String token;
    }

    public void saveAccount(Context context, String accountName, JSONObject account) {
        if (accountName == null) {
            return;
        }
        prefs(context).edit()
                .putString(KEY_ACCOUNT + accountName, account.toJSONString())
                .putString(KEY_LAST, accountName)
                .apply();
    }

    public AccountInfo getAccount(Context context, String accountName) {
        if (accountName == null) {
            return null;
        }
        String json = prefs(context).getString(KEY_ACCOUNT + accountName, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject obj = JSONObject.parseObject(json);
        AccountInfo info = new AccountInfo();
        info.accountName = obj.getString("accountName");
        info.accountId = obj.getString("accountId");
        info.accountType = obj.getIntValue("accountType");
        info.token = obj.getString("token");
        return info;
    }

    /**
     * The account saved last, or null when none was saved.
     */
    public AccountInfo getLastAccount(Context context) {
        return getAccount(context, prefs(context).getString(KEY_LAST, null));
    }

    public void saveAccountIdAndToken(String accountId, String token) {
        prefs(AccountTaskManager.getInstance().getContext()).edit()
                .putString(KEY_DEVICE_ID, accountId)
                .putString(KEY_DEVICE_TOKEN, token)
                .apply();
    }

    public String getSavedAccountId(Context context) {
        return prefs(context).getString(KEY_DEVICE_ID, null);
    }

    public String getSavedToken(Context context) {
        return prefs(context).getString(KEY_DEVICE_TOKEN, null);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
