/*
 * Holds the application context and key shared by the account tasks, and starts one new task per
 * call, each reporting back through the caller's callback. setContext must be called before any
 * task method, because every task constructor calls getPackageName on the context. The key is
 * captured when each task is built, so setKey must also come first for tasks that encrypt. The
 * single instance is created on the first getInstance call.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.text.TextUtils;

import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.model.request.AccountRequest;
import com.obrilor.sdk.internal.model.request.LoginRequest;
import com.obrilor.sdk.internal.model.request.PayOrderRequest;
import com.obrilor.sdk.internal.model.request.PhoneRequest;
import com.obrilor.sdk.internal.model.response.BaseResponse;
import com.obrilor.sdk.internal.model.response.GatewayListResult;
import com.obrilor.sdk.internal.model.response.KeyResult;
import com.obrilor.sdk.internal.model.response.PayOrderResult;
import com.obrilor.sdk.internal.model.response.PhoneStateResponse;

/**
 * 管理帐号任务
 */
public class AccountTaskManager {

    /**
     * Created in getInstance on first use; the setters below then change this one shared instance.
     */
    private static AccountTaskManager instance = null;
    private Context context;
    private String key;

    private AccountTaskManager() {}

    public static AccountTaskManager getInstance() {
        if (instance == null) {
            instance = new AccountTaskManager();
        }
        return instance;
    }

    /**
     * 设置应用上下文
     */
    public void setContext(Context ctx) {
        this.context = ctx;
    }

    /**
     * 设置key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * 检查手机号是否已经注册过
     */
    public void checkRegistered(PhoneRequest params, ResponseCallback<PhoneStateResponse> callback) {
        new RegisteredCheckTask(this.context, this.key, callback).execute(params);
    }

    /**
     * Starts a RegisterTask with the account request; the result arrives only through the
     * callback.
     */
    public void loginByAccount(AccountRequest param, ResponseCallback<BaseResponse> callback) {
        RegisterTask task = new RegisterTask(this.context, this.key, callback);
        task.execute(param);
    }

    /**
     * 帐号登录
     */
    public void loginByToken(LoginRequest params, ResponseCallback<BaseResponse> callback) {
        // A fresh task is built for every call because an AsyncTask instance can be executed only
        // once.
        new AccountLoginTask(this.context, this.key, callback).execute(params);
    }

    public void fetchVerifyInfo(PayOrderRequest params, ResponseCallback<PayOrderResult> callback) {
        new PayOrderTask(this.context, this.key, callback).execute(params);
    }

    public void fetchDeviceAccount(ResponseCallback<KeyResult> callback) {
        new FetchKeyTask(this.context, callback).execute();
    }

    /**
     * 获取应用上下文
     */
    public Context getContext() {
        return this.context;
    }

    public String encrypt(String content) {
        // Null or empty content returns null without calling CryptoUtil. Otherwise the manager's
        // current key is used, so the result depends on setKey having been called.
        String result = null;
        if (!TextUtils.isEmpty(content)) {
            result = CryptoUtil.encrypt(content, this.key);
        }
        return result;
    }

    public String decrypt(String content) {
        String result = null;
        if (!TextUtils.isEmpty(content)) {
            // Mirrors encrypt: null or empty input yields null, and anything else is decrypted
            // with the current key.
            result = CryptoUtil.decrypt(content, this.key);
        }
        return result;
    }

    /**
     * client 发送手机验证码
     */
    public void sendSmsCode(PhoneRequest params, ResponseCallback<KeyResult> callback) {
        new SendCodeTask(this.context, this.key, callback).execute(params);
    }

    /**
     * 硬件设备帐号登录
     */
    public void hardwareLogin(ResponseCallback<KeyResult> callback) {
        // HardwareLoginTask is built without a key; its request is not encrypted and its reply is
        // not decrypted.
        new HardwareLoginTask(this.context, callback).execute();
    }

    public void loginByPassword(AccountRequest param, final ResponseCallback<BaseResponse> callback){
        // Starts a ResetPasswordTask with the account request; the result arrives through the
        // callback.
        new ResetPasswordTask(this.context, this.key, callback).execute(param);
    }

    /**
     * 获取fun code
     */
    public void sendFunCode(PhoneRequest params, ResponseCallback<KeyResult> callback) {
        new FunCodeTask(this.context, this.key, callback).execute(params);
    }

    /**
     * 转移帐号
     */
    public void transferAccount(AccountRequest params, ResponseCallback<BaseResponse> callback) {
        new TransferTask(this.context, this.key, callback).execute(params);
    }

    /**
     * 查询网关列表
     */
    public void queryGateways(AccountRequest params, ResponseCallback<GatewayListResult> callback) {
        new GatewayListTask(this.context, this.key, callback).execute(params);
    }
}
