/*
 * Runs one code request off the calling thread and reports the outcome to the callback. It calls
 * success with the response data when the server's JSON code is 200, and error otherwise.
 */
package com.pelraren.pay;

import com.pelraren.pay.response.ApiResponse;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 请求二维码
 */
final class QrCodeTask implements Runnable {
    private String url;
    private OnHttpCallback impl;

    QrCodeTask(String url, OnHttpCallback impl) {
        this.url = url;
        this.impl = impl;
    }

    @Override
    public final void run() {
        ApiResponse response = null;
        try {
            response = PayRequest.get(new URL(url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (response == null || response.getCode() != 200) {
            // response is null only when the URL is malformed, and that case is reported as code 0
            // with an empty message.
            this.impl.onError(response == null ? 0 : response.getCode(), response == null ? "" : response.getMsg());
            return;
        }

        this.impl.onSuccess(response.getData());
    }
}
