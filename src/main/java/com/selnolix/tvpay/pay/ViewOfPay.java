/*
 * Builds and drives the payment WebView inside the activity's FrameLayout. The WebView starts
 * transparent under a centred progress bar. onPayStart posts the order data to the pay page, and
 * onPageFinished hides the bar, reveals the page and sets webViewIsOk. Page script reaches native
 * code through the JsInterface registered as control. On errors, onNetworkError and otherError
 * show a toast. While the bar is still showing, they also build a Result with code 265014 and pass
 * its JSON to the callback, which closes the activity.
 */
package com.selnolix.tvpay.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selnolix.tvpay.data.Result;
import com.selnolix.tvpay.utils.CommonUtil;
import com.selnolix.tvpay.utils.LogUtil;

import org.apache.http.util.EncodingUtils;

public class ViewOfPay {

    Context mContext;

    ViewGroup mItemView;

    PayStage mWebView;

    ProgressBar mLoadingPB;

    CallBack mCallBack;
    //记录state
    boolean webViewIsOk = false;

    JsInterface mJsInterface;
    interface CallBack{
        void netErrorReturn(String data) ;
    }

    public ViewOfPay(ViewGroup itemView, CallBack CallBack, JsInterface jsInterface) {
        mItemView = itemView;
        webViewIsOk = false;
        mContext = mItemView.getContext();
        mCallBack = CallBack;
        mJsInterface = jsInterface;
        initViewLayOut();
        initViewBehavior();
    }

    private void initViewLayOut() {

        //常规view
        mWebView =  new PayStage(mContext.getApplicationContext());
        mLoadingPB = new ProgressBar(mContext);

        //添加到界面
        mItemView.addView(mWebView);
        // Added after the WebView, so the progress bar is drawn on top of it in the FrameLayout.
        mItemView.addView(mLoadingPB);

        //设置属性
        ViewGroup.LayoutParams mWebViewLayoutParams = mWebView.getLayoutParams();
        mWebViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mWebViewLayoutParams.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        mWebView.setLayoutParams(mWebViewLayoutParams);


        // The cast holds because addView into the FrameLayout gave the bar FrameLayout params, and
        // gravity on those params centres it.
        FrameLayout.LayoutParams mPbParams = (FrameLayout.LayoutParams)mLoadingPB.getLayoutParams();
        mPbParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPbParams.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
        mPbParams.gravity = Gravity.CENTER;
        mLoadingPB.setLayoutParams(mPbParams);

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        // Stays invisible until onPageFinished sets alpha back to 1.
        mWebView.setAlpha(0.0f);
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void initViewBehavior() {

        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Once the page is ready, a Back key-down becomes a simulated delete key and is
                // consumed, so it edits page input instead of reaching the activity. Before the
                // page is ready, Back falls through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) & webViewIsOk) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            CommonUtil.sendSimulateKeycode(KeyEvent.KEYCODE_DEL);
                            return true;
                    }
                }
                return false;
            }
        });

        // Exposes the bridge to page script under the name control.
        mWebView.addJavascriptInterface(mJsInterface,"control");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is loaded in this same WebView instead of being passed on to
                // another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d("onPageStarted");
                mLoadingPB.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.d("onPageFinished");
                mLoadingPB.setVisibility(View.GONE);
                mWebView.setAlpha(1.0f);
                webViewIsOk = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.i("errorCode: "+errorCode+"    description: "+description+"    failingUrl: "+failingUrl);
                onNetworkError(errorCode);
            }

            @Override
            public void onReceivedSslError(WebView view,
                                           SslErrorHandler handler, SslError error) {
                // Any SSL certificate error cancels the load.
                handler.cancel();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());

    }

    public void onPayStart(String data) {
        LogUtil.i("data: "+data);
        // The order string is sent as the UTF-8 POST body of the pay page request.
        mWebView.postUrl("http://payment.example/payserver/tv/pay.jsp", EncodingUtils.getBytes(data , "utf-8"));
    }

    public void onNetworkError(int errorCode){
        String mToast = "";
        // Host-lookup and timeout errors get the network message; every other code gets the retry
        // message.
        if (errorCode == WebViewClient.ERROR_HOST_LOOKUP || errorCode == WebViewClient.ERROR_TIMEOUT){
            mToast = "网络异常，请检查您的网络";
        }else {
            mToast = "加载失败，请重试";
        }
        Toast.makeText(mContext,mToast,Toast.LENGTH_LONG).show();
        // The visible progress bar acts as a one-shot guard. After the first report hides it, or
        // after the page has finished, later errors only show a toast and do not trigger a second
        // close.
        if (mLoadingPB == null || !mLoadingPB.isShown()) {
            return;
        }
        mLoadingPB.setVisibility(View.GONE);
        Result mResult = new Result();
        mResult.ret.ret_code = "265014";
        mResult.ret.ret_msg = mToast;
        mCallBack.netErrorReturn(new Gson().toJson(mResult));
    }

    public void otherError(String ret_msg){
        Toast.makeText(mContext, ret_msg, Toast.LENGTH_LONG).show();
        if (mLoadingPB == null || !mLoadingPB.isShown()) {
            return;
        }
        mLoadingPB.setVisibility(View.GONE);
        Result mResult = new Result();
        mResult.ret.ret_code = "265014";
        mResult.ret.ret_msg = ret_msg;
        mCallBack.netErrorReturn(new Gson().toJson(mResult));
    }
}
