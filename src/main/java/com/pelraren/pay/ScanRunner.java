/*
 * Polls the payment-result URL every 3000 ms on the ScanThread until the payment completes, an
 * error occurs, or stopScan clears running. Success or error reaches the callback on the polling
 * thread, while stopping through stopScan reports nothing.
 */
package com.pelraren.pay;

import com.pelraren.pay.response.ApiResponse;
import com.pelraren.pay.response.StateResponse;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 扫码轮询支付结果
 */
public class ScanRunner {

    private OnHttpCallback callback;
    private String url;
    /**
     * Counts polls that saw state 1 without a finished callback, and is reset each time poll()
     * starts.
     */
    private Integer failCount = 0;
    private boolean running = true;

    /**
     * 扫码轮询
     *
     * @param url      查询扫码结果URL
     * @param callback 扫码成功回调
     */
    ScanRunner(String url, OnHttpCallback callback) {
        this.url = url;
        this.callback = callback;
    }

    /**
     * 开启轮询
     */
    final void poll() {
        // 失败计时清零
        synchronized (failCount) {
            failCount = 0;
        }

        // 轮询基本参数
        running = true;
        int pollInterval = 3000;

        // 开启轮询
        while (running) {
            ApiResponse response = null;
            try {
                response = PayRequest.get(new URL(url));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            // get never returns null, so this branch runs only for a malformed URL.
            if (response == null) {
                callback.onError(-1000, "unknown error");
                running = false;
                break;
            }

            // 扫码成功之后
            if (response.getCode() == 200 && response.getData() != null) {
                StateResponse stateResponse = new StateResponse(response.getData());
                // 支付成功
                if (stateResponse.getState() == 1) {
                    // code:201759(因是三方支付通道，支付结果未返回，正在等待支付回调……)
                    // 回调未完成时再轮询一次后返回结果
                    if (stateResponse.getCallbackFlag() == 1) {
                        callback.onSuccess(response.getData());
                        running = false;
                        break;
                    }
                    // Example: a first poll with state 1 and is_callback 0 gives failCount 1 and a
                    // 3000 ms sleep. A second such poll gives failCount 2 and error 201759, while
                    // an is_callback of 1 on the second poll would still succeed.
                    synchronized (failCount) {
                        failCount = failCount + 1;
                        if (failCount > 1) {
                            callback.onError(201759, "notice the failure of third parties");
                            running = false;
                            break;
                        }
                    }
                    // 支付未成功
                } else {
                    // 轮询扫码结果
                }
                // 网络异常重新轮询
            } else if (response.getCode() == -1003) {

                // 扫码异常
            } else {
                // Any other code stops polling, including -1005 and -1000 from get; only a timeout
                // (-1003) or an unpaid state keeps the loop going.
                callback.onError(response.getCode(), response.getMsg());
                running = false;
                break;
            }

            // 线程休眠
            try {
                // 扫码轮询基础间隔
                Thread.sleep(pollInterval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes effect at the next loop check, so the current request and sleep finish first, and that
     * iteration's result may still reach the callback.
     */
    public void stopScan() {
        running = false;
    }
}
