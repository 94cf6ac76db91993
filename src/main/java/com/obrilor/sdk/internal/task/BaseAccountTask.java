/*
 * Supplies the shared request pipeline for account tasks. A subclass says whether its parameter is
 * valid, builds and sends the request, says whether the reply is encrypted, and interprets the
 * parsed reply. runTask calls these hooks in a fixed order on the background thread and turns each
 * failing stage into one callback code. An invalid parameter gives -1005, an empty reply -1002,
 * and a reply that is not a JSON object -1000. When handleResponse returns false, the reply's own
 * retCode is reported.
 */
package com.obrilor.sdk.internal.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.Logger2;
import com.obrilor.sdk.internal.ResponseCallback;

/**
 * 帐号任务父类
 */
abstract class BaseAccountTask<T> extends AsyncTask<T, Void, Void> {

    protected static final String TAG = BaseAccountTask.class.getSimpleName();

    /**
     * 加解密密钥
     */
    protected String key;
    /**
     * 请求参数
     */
    protected T param;

    /**
     * 应用上下文
     */
    protected Context context;

    /**
     * 结果回调函数
     */
    protected ResponseCallback<T> callback;

    /**
     * 应用包名
     */
    protected String packageName;

    /**
     * 构造函数
     */
    public BaseAccountTask(Context ctx, ResponseCallback<T> cb) {
        // Leaves key null, so a task built this way cannot rely on encryption or decryption.
        this(ctx, null, cb);
    }

    /**
     * 构造函数
     */
    public BaseAccountTask(Context ctx, String key, ResponseCallback<T> cb) {
        this.context = ctx;
        this.callback = cb;
        this.key = key;
        // ctx must not be null, because the package name is read from it here and sent with most
        // requests.
        this.packageName = ctx.getPackageName();
    }

    @Override
    protected Void doInBackground(T... objs) {
        // Every callback is invoked from this background thread, not from the main thread.
        return runTask(objs);
    }

    /**
     * 直接运行任务
     */
    protected Void runTask(T... objs) {
        if (objs != null && objs.length > 0) {
            // Only the first argument is used. With none, param stays null and the subclass check
            // normally rejects it.
            this.param = objs[0];
        }

        if (!isParamValid()) {
            if (callback != null) {
                callback.onFailure(-1005, null);
            }
            Logger2.log(TAG, this.getClass().getSimpleName(), "param is invalid. ");
            return null;
        }

        // The returned string is the response body, not a URL. Null or empty means either that no
        // request was made or that the reply was empty.
        String url = buildRequestUrl();
        if (TextUtils.isEmpty(url)) {
            if (callback != null) {
                callback.onFailure(-1002, null);
            }
            Logger2.log(TAG, this.getClass().getSimpleName(), "result is empty. ");
            return null;
        }

        if (isEncrypted()) {
            // Decryption uses the same key that encrypted the request.
            url = CryptoUtil.decrypt(url, key);
        }
        Logger2.log(TAG, this.getClass().getSimpleName(), "result received. ");

        JSONObject jsonResult = parseJsonObject(url);
        if (jsonResult != null) {
            if (!handleResponse(jsonResult)) {
                if (callback != null) {
                    // getIntValue yields 0 when retCode is absent, so such a reply is reported
                    // with code 0.
                    callback.onFailure(jsonResult.getIntValue("retCode"), jsonResult.getString("retMsg"));
                }
            }
        } else {
            if (callback != null) {
                callback.onFailure(-1000, null);
            }
        }
        return null;
    }

    /**
     * 是否参数有效
     */
    protected abstract boolean isParamValid();

    /**
     * 是否执行解解码
     */
    protected abstract boolean isEncrypted();

    /**
     * 响应
     *
     * @param jsonResult     响应结果
     * @return 已处理返回true，否则按retCode回调失败
     */
    protected abstract boolean handleResponse(JSONObject jsonResult);

    /**
     * 发送请求
     * @return 响应内容
     */
    protected abstract String buildRequestUrl();

    /**
     * 解析JsonObject
     */
    protected JSONObject parseJsonObject(String jsonContent) {
        JSONObject jsonObject = null;
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                // Any parse error is swallowed and null is returned, the same as for null or empty
                // input.
                jsonObject = JSONObject.parseObject(jsonContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * 解析JSONArray
     */
    protected JSONArray parseJsonArray(String jsonContent) {
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(jsonContent)) {
            try {
                jsonArray = JSONObject.parseArray(jsonContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

}
