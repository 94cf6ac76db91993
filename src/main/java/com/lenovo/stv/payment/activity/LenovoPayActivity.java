/*
 * Shows two payment QR pages in web views and reports the outcome through the pay callback held by
 * the LenovoPayment singleton. onCreate sets up both web views and asks the shared data manager
 * for the first QR page. showData loads each result into the matching view, and after the first
 * result it requests the second, so the two requests run one after the other. A navigation hook
 * watches for the synchronous return URL carrying is_success=T, records the payment way,
 * rearranges the layout and posts a delayed success message; the handler then calls the callback
 * and finishes. Back press instead reports the result at once from the isPaySuccess flag.
 */
package com.lenovo.stv.payment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.datamanager.LepayManager;
import com.lenovo.stv.payment.lepay.LePayConfig;
import com.lenovo.stv.payment.lepay.LePayUrl;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.lenovo.stv.payment.models.LepayData;
import com.lenovo.stv.payment.models.Product;
import com.lenovo.stv.payment.utils.UrlUtil;

import java.util.HashMap;
import java.util.Map;

//乐派支付页面
public class LenovoPayActivity extends Activity implements LepayManager.DataResultInterface {
    private static final String TAG = LenovoPayActivity.class.getSimpleName();
    /**
     * Shared singleton; onCreate registers this activity as its result listener, so its replies
     * arrive in showData, noData or failed.
     */
    private LepayManager dataManager;

    //支付结果回调
    private LenovoPayment.PayCallBack payCallBack;

    /**
     * The WebViewClient tells these two views apart only by their tags "weixin" and "ali"; a view
     * without one of those tags never hides its progress bar and is never rearranged on success.
     */
    private WebView mWeixinQrcode;
    private WebView mAliQrcode;
    private ProgressBar mWeixinProgress;
    private ProgressBar mAliProgress;
    /**
     * Containers of the two QR views; on success one is made invisible and the other is
     * repositioned.
     */
    private View mWeixinParent;
    private View mAliParent;
    private static final int MSG_PAY_SUCESS = 1;
    private static final int MSG_PAY_FAIL = 2;
    /**
     * Milliseconds between detecting success and closing the activity, so the rearranged layout
     * stays visible for two seconds.
     */
    private static final int DELAY_TIME = 2000;
    /**
     * Set only by the WebViewClient when the success return URL is seen; onBackPressed reads it to
     * choose between success and failure.
     */
    private boolean isPaySuccess = false;
    /**
     * Holds "weixin" or "ali" after success, otherwise stays empty; it is passed to the callback.
     */
    private String paymentWay = "";

    // 创建Handler对象
    private Handler mHandler = new Handler() {
        public void handleMessage(final Message msg) {
            // The payment way is taken from msg.obj, not from the field; a message without obj
            // reports an empty string.
            String paymentWay = "";
            if (msg.obj != null) {
                paymentWay = (String) msg.obj;
            }
            // The callback is read again from the singleton when the message is handled; when it
            // is null the activity still finishes.
            payCallBack = LenovoPayment.getInstance().getPayCallBack();
            switch (msg.what) {
                case MSG_PAY_SUCESS:
                    if (payCallBack != null) {
                        payCallBack.onPaySuccess(paymentWay);
                    }
                    finish();
                    break;
                case MSG_PAY_FAIL:
                    if (payCallBack != null) {
                        // Code 2 marks a failure delivered by message, whereas onBackPressed
                        // reports code 1.
                        payCallBack.onPayFail(2, paymentWay);
                    }
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lenovo_pay);

        dataManager = LepayManager.getInstance();
        dataManager.setDataResultListener(this);

        mWeixinQrcode = (WebView) findViewById(R.id.weixin_qrcode);
        mAliQrcode = (WebView) findViewById(R.id.ali_qrcode);
        mWeixinProgress = (ProgressBar) findViewById(R.id.weixin_progress);
        mAliProgress = (ProgressBar) findViewById(R.id.ali_progress);
        mWeixinParent = findViewById(R.id.weixin_qrcode_container_parent);
        mAliParent = findViewById(R.id.ali_qrcode_container_parent);

        setWebView(mWeixinQrcode);
        setWebView(mAliQrcode);

        mAliProgress.setVisibility(View.VISIBLE);
        mWeixinProgress.setVisibility(View.VISIBLE);

        //创建微信扫码支付二维码 qr_pay_mode=16
        createPayQrcode("16", "1000");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void showData(Object item) {
        // The manager's result is assumed to be a LepayData; another type would throw
        // ClassCastException here.
        LepayData lepayData = (LepayData) item;
        String url;
        // The ali URL is checked first, so a result carrying both URLs loads only the ali view and
        // requests nothing more. For example, if the first reply carries only qrCodeUrlWebchat,
        // the else branch loads it and requests mode 4; a second reply with qrCodeUrlAli then
        // takes this branch and ends the chain.
        if (lepayData.qrCodeUrlAli != null) {
            url = lepayData.qrCodeUrlAli;
            Log.i(TAG, "mLepayData.qrCodeUrlAli :" + url);
            mAliQrcode.loadUrl(url);
            mAliQrcode.setWebViewClient(new WebViewClient());

        } else if (lepayData.qrCodeUrlWebchat != null){
            url = lepayData.qrCodeUrlWebchat;
            Log.i(TAG, "mLepayData.qrCodeUrlWebchat :" + url);
            mWeixinQrcode.loadUrl(url);
            mWeixinQrcode.setWebViewClient(new WebViewClient());

            //微信二维码加载后，再请求支付宝扫码支付二维码 qr_pay_mode=4
            createPayQrcode("4", "1000");

        }

    }

    @Override
    public void noData() {

    }

    @Override
    public void failed(String msg, int requestAction, String totalCount) {
    }

    /**
     * Builds the parameter map from LePayConfig and the static Product fields, turns it into a URL
     * with LePayUrl.buildRequestUrl, and passes that URL to the data manager; the reply comes back
     * later through showData. The Product fields, buyer_id included, must be filled in before this
     * activity starts.
     */
    private void createPayQrcode(String qr_pay_mode, String qrcode_width) {
        String service = LePayConfig.service;
        String _input_charset = LePayConfig._input_charset; //参数编码字符集
        String partner = LePayConfig.partner;

        String wechat_notify_url = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvpay.example/stv-payment/notify/async/");
        String return_url = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvpay.example/stv-payment/notify/sync");
        String third_app_id = Product.third_app_id;

        String out_trade_no = Product.out_trade_no;
        String subject = Product.subject;
        String total_fee = Product.total_fee;
        String body = Product.body;//对交易或商品的描述
        String buyer_id = Product.buyer_id;//买家用户id

        // The third-party notify URL is encoded because it is placed inside the path of notify_url
        // below.
        String encode_third_notify_url = UrlUtil.encodeForPathVariable(Product.notify_url);

        Log.i(TAG, "encode_third_notify_url :" + encode_third_notify_url);

        Map<String, String> req_parameter = new HashMap<String, String>();
        req_parameter.put("partner", partner);//1.先确定所有的请求参数的键值对
        req_parameter.put("_input_charset", _input_charset);
        req_parameter.put("service", service);
        req_parameter.put("qr_pay_mode", qr_pay_mode);
        req_parameter.put("qrcode_width", qrcode_width);
        // Joins the converted async base, the app id, the encoded notify URL and the buyer id with
        // slashes. With third_app_id "app1", encoded value "x" and buyer_id "u1", the value is the
        // converted base followed by "app1/x/u1".
        req_parameter.put("notify_url", wechat_notify_url + third_app_id + "/" + encode_third_notify_url + "/" + buyer_id);
        req_parameter.put("return_url", return_url);
        req_parameter.put("buyer_id", buyer_id);
        req_parameter.put("out_trade_no", out_trade_no);
        req_parameter.put("subject", subject);
        req_parameter.put("total_fee", total_fee);
        req_parameter.put("body", body);


        String reqUrl = LePayUrl.buildRequestUrl(req_parameter);

        // The finished request URL goes through the same convertUrl step as the notify and return
        // URLs.
        reqUrl = UrlUtil.convertUrl(getApplicationContext(), reqUrl);

        Log.i(TAG, "pay qrcode url is:" + reqUrl);

        dataManager.executeData(reqUrl);
    }

    private void cancelRequest() {
        if (dataManager != null) {
            dataManager.cancelRequest();
        }
    }

    /**
     * Enables JavaScript, DOM storage and app cache, and sets wide viewport plus overview mode so
     * the loaded QR page is scaled to fit the view.
     */
    private void setWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true); /*支持通过JS打开新窗口*/
        webView.getSettings().setSupportZoom(true); /*支持缩放*/
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);//将图片调整到适合webview的大小
        webView.getSettings().setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s) {
            Log.i(TAG, "shouldOverrideUrlLoading view is:" + webView.getTag() + ", the url:" + s);

            // Converted the same way as return_url in createPayQrcode, so the prefix check
            // compares URLs of the same form.
            String synReturnUrl = UrlUtil.convertUrl(getApplicationContext(), "https://api.tvpay.example/stv-payment/notify/sync");


            // Both the return-URL prefix and "is_success=T" are required; any other navigation
            // only gets logged and loads as usual.
            if (s != null && s.startsWith(synReturnUrl) && s.contains("is_success=T")) {
                //支付成功
                final Message message = Message.obtain();
                message.what = MSG_PAY_SUCESS;
                isPaySuccess = true;

                if (webView.getTag() != null && webView.getTag().equals("weixin")) {
                    paymentWay = "weixin";
                    // For the "weixin" view, the ali container is hidden and the weixin container
                    // is centered horizontally.
                    mAliParent.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mWeixinParent.getLayoutParams();
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    mWeixinParent.setLayoutParams(layoutParams);
                } else if (webView.getTag() != null && webView.getTag().equals("ali")) {
                    paymentWay = "ali";
                    mWeixinParent.setVisibility(View.INVISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mAliParent.getLayoutParams();
                    // For the "ali" view, the weixin container is hidden and the ali container is
                    // moved to a 400-pixel right margin.
                    layoutParams.rightMargin = 400;
                    mAliParent.setLayoutParams(layoutParams);
                }
                message.obj = paymentWay;

                // 发送消息，2s后关闭该activity
                mHandler.sendMessageDelayed(message, DELAY_TIME);
            }

            // Returning false lets the WebView load every URL itself, the success return page
            // included.
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);

            Log.i(TAG, "view tag:" + webView.getTag() + "onPageFinished");
            // Only the progress bar of the view whose page finished is hidden; the other keeps
            // spinning until its own page loads.
            if (webView.getTag() != null && webView.getTag().equals("weixin")) {
                mWeixinProgress.setVisibility(View.INVISIBLE);
            } else if (webView.getTag() != null && webView.getTag().equals("ali")) {
                mAliProgress.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 清除所有消息
        if (mHandler != null) {
            // Passing null removes every pending message, so a delayed success cannot call the
            // callback or finish() after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes the activity; the result is then reported here directly
        // instead of through the handler.
        super.onBackPressed();

        payCallBack = LenovoPayment.getInstance().getPayCallBack();
        // Before success, any pending failure message is dropped and code 1 is reported. After
        // success, the delayed success message is dropped so onPaySuccess runs only once, from
        // here.
        if (!isPaySuccess) {
            mHandler.removeMessages(MSG_PAY_FAIL);
            if (payCallBack != null) {
                payCallBack.onPayFail(1, "It hasn't been paid yet.");
            }
        } else {
            mHandler.removeMessages(MSG_PAY_SUCESS);
            if (payCallBack != null) {
                payCallBack.onPaySuccess(paymentWay);
            }
        }
    }
}
