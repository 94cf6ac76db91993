/*
 * Pays through the Fun SDK, which requires an account login before any order. initChannel
 * initializes the SDK once. pay2 logs in on the main thread, using the saved default account or
 * the SDK's login options. From the login callback it creates a server order, builds PayOrderData
 * and starts the SDK payment on the UI thread. After a successful SDK payment, queryPayStatus
 * sends an encrypted status query, decrypts the reply's status and passes it to notifyPayResult.
 * notifyPayResult then tells the SDK whether the order completed and shows a toast on success.
 */
package com.prilenor.tv.app;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.HostContext;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.OrderResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.core.thread.MainThread;
import com.talrizo.core.util.CryptoUtil;
import com.talrizo.core.util.NumberFormatUtil;
import com.obrilor.sdk.api.FunSdkHelper;
import com.obrilor.sdk.api.GameAccount;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.UserAccount;
import com.obrilor.sdk.api.callback.IFunInitCallback;
import com.obrilor.sdk.api.callback.IFunLoginCallback;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.letv.core.R;
import com.prilenor.tv.util.DialogUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class FunPaymentChannel extends PaymentChannelBase {
    @Override
    public void initChannel() {
        // Guard keeps SDK initialization and channel code setup to the first call.
        if (!initialized) {
            initialized = true;
            payChannelCode = 24;
            // Debug mode is switched off before init is called.
            FunSdkHelper.getInstance().testDebug(false);
            // The init outcome is not recorded, and pay2 does not check it before attempting
            // login.
            FunSdkHelper.getInstance().funInit(AppManager.getInstance().getAppContext(), new IFunInitCallback() {
                @Override
                public void onInitSuccess(String s) {

                }

                @Override
                public void onInitFailed(int i, String s) {

                }
            });
        }
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pay2(final BaseActivity activity, final long id, final Product2 product) {
        // Built before login starts and shared by all three login paths below; payment begins only
        // from onLoginSuccess.
        final IFunLoginCallback callback = new IFunLoginCallback() {
            @Override
            public void onLoginSuccess(GameAccount account) {
                // Loading is shown again here because the no-account path hides it before opening
                // the login options.
                activity.showLoading();
                final String userName = account.getFunUserName();
                // Creates the server order for id; the SDK payment starts only when this response
                // is a success.
                PurchaseManager.getInstance().loadLesson(activity, id, new TypedCallback<OrderResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, OrderResponse orderResponse) {
                        activity.hideLoading();

                        if (BaseResponse.isSuccess(orderResponse)) {
                            BigDecimal price = product.getPrice();
                            if (isLimitPriceValid(product)) {
                                price = product.getLimitPrice();
                            }
                            final String outTradeNo = orderResponse.getOutTradeNo();
                            // One unit at the effective unit price in yuan, formatted as a string.
                            final String productCount = "1";
                            final String productPrice = NumberFormatUtil.formatNumber(price); //单价 元
                            final String productDetail = activity.getString(R.string.onesong_yoga_name) + product.getName();
                            final String productId = "" + product.getId();

                            // The order data carries the Fun user name from the logged-in account
                            // and the server trade number.
                            final PayOrderData data = new PayOrderData(userName, outTradeNo, productCount, productPrice, productDetail, productId, 1, "", "");
                            // The SDK pay call is posted to the UI thread from inside the server
                            // callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FunSdkHelper.getInstance().funPayOrder(data, new IFunPayOrderCallback() {
                                        @Override
                                        public void onPayOrderSuccess(String s) {
                                            // SDK success does not finish the purchase directly;
                                            // it starts the server status query for the same trade
                                            // number, whose result then reaches notifyPayResult.
                                            queryPayStatus(activity, outTradeNo);
                                        }

                                        @Override
                                        public void onPayOrderFailed(int i, String s) {

                                        }

                                        @Override
                                        public void onPayOrderCancel(int i) {
                                            // On cancel, the pending request is released through
                                            // the base releaseRequest.
                                            releaseRequest();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(int i, String s) {

            }

            @Override
            public void onLoginCancel(int i) {

            }
        };
        // All login calls run on the main thread.
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                UserAccount account = FunSdkHelper.getInstance().funGetDefAccount();
                if (account != null) {
                    // Account type 1 logs in as that user; any other type logs in as a visitor.
                    if (account.getType() == 1) {
                        FunSdkHelper.getInstance().funUserLogin(account, callback, true);
                    } else {
                        FunSdkHelper.getInstance().funVistorLogin(callback);
                    }
                } else {
                    // No saved account: loading is hidden so the login options dialog can be used,
                    // and it reports to the same callback.
                    activity.hideLoading();
                    FunSdkHelper.getInstance().funShowLoginOptions(activity, callback);
                }
            }
        });
    }

    /**
     * Maps the status onto the SDK: success completes the order as paid and shows a toast built
     * from dialog_common_toast; failed completes it as unpaid; any other value, null included,
     * does nothing beyond the base call.
     */
    @Override
    public void notifyPayResult(final BaseActivity activity, final String status) {
        super.notifyPayResult(activity, status);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ("success".equals(status)) {
                    FunSdkHelper.getInstance().funOnPayOrderCompleted(true);
                    View contentView = View.inflate(activity, R.layout.dialog_common_toast, null);
                    TextView content = (TextView) contentView.findViewById(R.id.content);
                    content.setText("您已支付成功！");
                    DialogUtil.showViewToast((HostContext) activity, contentView);
                } else if ("failed".equals(status)) {
                    FunSdkHelper.getInstance().funOnPayOrderCompleted(false);
                }
            }
        });
    }

    /**
     * Synchronized on the channel instance, so an earlier query is cancelled before a new one is
     * issued and stored in orderRequest.
     */
    protected void queryPayStatus(final BaseActivity activity, final String outTradeNo) {
        synchronized (this) {
            if (orderRequest != null) {
                orderRequest.cancel();
            }
            final String packageName = activity.getPackageName();
            String dataStr = null;
            try {
                // The plain payload is JSON with the package name and trade number; on
                // JSONException dataStr stays null and no request is sent.
                JSONObject data = new JSONObject();
                data.put("appPkgName", packageName);
                data.put("appOrderCode", outTradeNo);
                dataStr = data.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final String appkey = "YOUR_APP_KEY";

            String params = null;
            if(!TextUtils.isEmpty(dataStr)) {
                try {
                     // The payload is encrypted with the app key, then Base64 encoded; any failure
                     // leaves params null, which also skips the request.
                     params = CryptoUtil.toBase64(CryptoUtil.encrypt(dataStr, appkey));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if(!TextUtils.isEmpty(params)){
                // Saved in orderRequest so that a later queryPayStatus call can cancel it.
                orderRequest = PurchaseManager.getInstance().queryPayStatus(activity, packageName, params, appkey, new TypedCallback<BaseResponse>() {
                    @Override
                    public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse baseResponse) {
                        // Reads the raw body rather than the typed response, because the encrypted
                        // status is in its data field.
                        String bodyText = response.getBodyText();
                        String data = null;
                        try {
                            JSONObject body = new JSONObject(bodyText);
                            data = body.optString("data", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        String status = null;
                        try {
                            // Reverses the request encoding: Base64 decode, decrypt with the same
                            // app key, then read status from the JSON; any failure is logged and
                            // status stays null.
                            String result = new String(CryptoUtil.decrypt(CryptoUtil.fromBase64(data), appkey));
                            JSONObject dataObj = new JSONObject(result);
                            status = dataObj.optString("status", null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Called even when status is null; then notifyPayResult does nothing
                        // beyond the base call.
                        notifyPayResult(activity, status);
                    }
                });
            }
        }
    }
}
