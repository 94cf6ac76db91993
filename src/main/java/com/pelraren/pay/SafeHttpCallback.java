/*
 * Forwards both callback methods to the wrapped OnHttpCallback and drops them silently when it was
 * given null, so tasks can call it without checks.
 */
package com.pelraren.pay;

/**
 * 调用者回调处理
 */
final class SafeHttpCallback implements OnHttpCallback {
    private OnHttpCallback impl;

    SafeHttpCallback(OnHttpCallback impl) {
        this.impl = impl;
    }


    @Override
    public final void onError(int code, String msg) {
        if (this.impl != null) {
            this.impl.onError(code, msg);
        }
    }


    @Override
    public final void onSuccess(String response) {
        if (this.impl != null) {
            this.impl.onSuccess(response);
        }
    }
}
