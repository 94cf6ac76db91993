/*
 * Bridges page script to native code. Each method carries the JavascriptInterface annotation so
 * the WebView page can call it, and each forwards its arguments unchanged to the CallBack given at
 * construction, returning that callback's result where there is one.
 */
package com.selnolix.tvpay.pay;

import android.webkit.JavascriptInterface;

public class JsInterface {

    interface CallBack{
        boolean isNetworkConnected();
        String encryption(String content);
        String decrypt(String content);
        void error(String type);
        void close(String data);
    }
    /**
     * Set once in the constructor; a null callback makes every bridged call throw.
     */
    CallBack mCallBack;

    public JsInterface(CallBack callBack) {
        mCallBack = callBack;
    }

    @JavascriptInterface
    public void close(String data){
        mCallBack.close(data);
    }

    @JavascriptInterface
    public boolean isNetworkConnected(){
       return mCallBack.isNetworkConnected();
    }

    @JavascriptInterface
    public void error(String type){
        mCallBack.error(type);
    }

    @JavascriptInterface
    public String encryption(String content){
        return mCallBack.encryption(content);
    }

    @JavascriptInterface
    public String decrypt(String content){
        return mCallBack.decrypt(content);
    }
}
