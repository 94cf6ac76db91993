/*
 * Payment channel with code 20 that pays through a separate plugin app's bound service.
 * initChannel looks up that service by its action and binds it, and the connection callback stores
 * the interface in pluginService. pay2 loads the plugin order for the device order id and, on the
 * main thread, hands it to payViaPlugin when the activity is a BaseActivityTV. payViaPlugin makes
 * two synchronous service calls: the first returns a client id and user token, and the second
 * requests the payment. If both return RESULT 0, it submits the payment to the server and posts a
 * VIP update on acceptance.
 */
package com.prilenor.tv.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.PluginOrderResponse;
import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.net.ApiTask;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.thread.MainThread;
import com.dratatix.plugin.service.MyService;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Yueme支付Channel
 */

public class YuemePaymentChannel extends PaymentChannelBase {

    /**
     * Null until onServiceConnected runs; payViaPlugin calls it directly.
     */
    private MyService pluginService = null;
    /**
     * On disconnect the stored interface is left unchanged.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            pluginService = MyService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    public void initChannel() {
        // The channel is marked ready whether or not a plugin service is found.
        initialized = true;
        // Since Android 5 a service is bound only by an explicit intent: the plugin app's service is
        // looked up by its action.
        Context context = AppManager.getInstance().getAppContext();
        Intent intent = new Intent("com.dratatix.plugin.service.IMyService");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // When no service answers the action, nothing is bound and pluginService stays null; when
        // several answer, the first is used.
        if (!services.isEmpty()) {
            intent.setClassName(services.get(0).serviceInfo.packageName, services.get(0).serviceInfo.name);
            // BIND_AUTO_CREATE starts the service if it is not already running.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        payChannelCode = 20;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void pay2(final BaseActivity activity, final long id, final Product2 product) {

        // The device order id loads the plugin order, which is passed on as received.
        PurchaseManager.getInstance().loadSchedule(activity, id, new ApiTask.TypedCallback<PluginOrderResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, final PluginOrderResponse order) {

                activity.hideLoading();
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a BaseActivityTV goes on to pay; for any other activity the flow
                        // ends once loading is hidden.
                        if (activity instanceof BaseActivityTV) {
                            payViaPlugin((BaseActivityTV) activity, id, product, order);
                        }
                    }
                });
            }
        });
    }

    private void payViaPlugin(BaseActivityTV activity, long id, Product2 product, PluginOrderResponse order) {
        String spid = order.getSpid();
        BigDecimal price = product.getPrice();
        if (isLimitPriceValid(product)) {
            price = product.getLimitPrice();
        }
        // The fee is in cents, e.g. 30.00 gives 3000; the int cast drops any fraction.
        int fee = (int) (price.doubleValue() * 100);
        String productId = "";
        // The product id comes from the "pid" key in the product's extra JSON; if the key is
        // missing or the JSON does not parse, it stays empty and payment continues.
        try {
            String extra = product.getExtra();
            JSONObject o = new JSONObject(extra);
            productId = o.optString("pid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        int result;
        String message;
        String outTradeNo;
        try {
            String clientId, userToken;
            JSONObject json = new JSONObject();
            json.put("SPID", spid);
            // SN and STBID are always sent empty.
            json.put("SN", "");
            json.put("STBID", "");
            // The first service call is synchronous; its reply must contain RESULT, or getInt
            // throws and the catch below ends the flow.
            String resultStr = pluginService.sendRequest1(json.toString());
            JSONObject jsonResult = new JSONObject(resultStr);

            result = jsonResult.getInt("RESULT");
            clientId = jsonResult.optString("CLIENTID");
            userToken = jsonResult.optString("USERTOKEN");
            message = jsonResult.optString("MESSAGE");
            // Only RESULT 0 moves on to the payment request; its client id and user token are
            // forwarded.
            if (result == 0) {
                // 支付
                json = new JSONObject();
                json.put("SPID", spid);
                json.put("FEE", fee);
                json.put("PRODUCTID", productId);
                json.put("CLIENTID", clientId);
                json.put("USERTOKEN", userToken);
                // The server's out-trade number is sent as the transaction id, and the transaction
                // id returned by the plugin is the one submitted later.
                json.put("TRANSACTIONID", order.getOutTradeNo());
                json.put("NOTIFICATIONURL", order.getNotifyUrl());
                resultStr = pluginService.sendRequest11(json.toString());
                jsonResult = new JSONObject(resultStr);

                result = jsonResult.getInt("RESULT");
                message = jsonResult.optString("MESSAGE");
                outTradeNo = jsonResult.optString("TRANSACTIONID");
            } else {
                // No payment is attempted, and the non-zero result is reported below.
                outTradeNo = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (result != 0) {
            // A non-zero result shows MESSAGE, or "RESULT: 5" when RESULT is 5 and MESSAGE is
            // empty.
            activity.showToast(TextUtils.isEmpty(message) ? "RESULT: " + result : message);
            return;
        }

        // The server receives the chosen price and the plugin's transaction id; the VIP update
        // event is posted only when the server accepts.
        PurchaseManager.getInstance().submitPayment(activity, id, price, null, outTradeNo, new ApiTask.TypedCallback<BaseResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, BaseResponse baseResponse) {
                if (BaseResponse.isSuccess(baseResponse)) {
                    EventBus.getInstance().post("NOTIFICATION_USER_VIP_UPDATE", null);
                }
            }
        });
    }
}
