/*
 * Shows a payment screen that lists pay gateways as tabs, displays a QR code for the selected
 * gateway's order, and then polls for the payment result. onCreateView binds the views and calls
 * loadPayItems, which queries the gateways, downloads each gateway image and requests an order for
 * the first gateway. A successful order is cached by gateway type, drawn by showPayItems and
 * showQrcode, and starts polling. Selecting another tab reuses a cached order or requests a new
 * one. Polling runs on its own HandlerThread until a final status arrives, the poll limit is
 * reached or stopPolling runs.
 */
package com.obrilor.sdk.internal.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemProperties;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.AppInfo;
import com.obrilor.sdk.util.BitmapUtils;
import com.obrilor.sdk.util.CheckUtils;
import com.obrilor.sdk.util.HttpUtil2;
import com.obrilor.sdk.util.QrCodeUtils;
import com.obrilor.sdk.util.RegisterStats;
import com.obrilor.sdk.account.R;
import com.obrilor.sdk.api.PayOrderData;
import com.obrilor.sdk.api.callback.IFunPayOrderCallback;
import com.obrilor.sdk.api.callback.IFunPayResultCallback;
import com.obrilor.sdk.internal.ResponseCallback;
import com.obrilor.sdk.internal.SdkListenerHolder;
import com.obrilor.sdk.internal.model.request.AccountRequest;
import com.obrilor.sdk.internal.model.request.PayOrderRequest;
import com.obrilor.sdk.internal.model.response.GatewayListResult;
import com.obrilor.sdk.internal.model.response.GatewayListResult.Gateway;
import com.obrilor.sdk.internal.model.response.PayOrderResult;
import com.obrilor.sdk.internal.model.response.PayOrderResult.PayOrderInfo;
import com.obrilor.sdk.internal.task.AccountTaskManager;
import com.obrilor.sdk.internal.ui.widget.TabAdapter;
import com.obrilor.sdk.internal.ui.widget.TabItem;
import com.obrilor.sdk.internal.ui.widget.TvTabIndicator;
import com.obrilor.sdk.internal.ui.widget.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Also acts as the tab indicator's selection listener, so a tab change triggers onTabSelected.
 */
public class PayQrCodeFragment extends Fragment implements TvTabIndicator.OnItemSelectedListener {

    private static final String TAG = PayQrCodeFragment.class.getSimpleName();

    private View rootView;
    private RelativeLayout priceLayout;
    private TextView realMoneyText;
    private LinearLayout menuTipLayout;
    private TextView tipSuffixText;

    private TvTabIndicator indicator;
    private TabAdapter adapter;
    private TextView actionDescript;
    private ImageView qrcodeImage;
    private ImageView payImage;
    private Bitmap qrcodeBitmap;
    private String agreementText;
    private AgreementDialog agreementDialog;

    // 错误界面
    private View stubView;
    private TextView checkNetText;  // 检查网络设置
    private TextView reloadText;    // 重新加载订单

    // 轮询总时长, 30分钟
    private static final long POLLING_DURATION = 1800 * 1000;
    // 轮询时间间隔, 5秒钟
    private static final long POLLING_INTERVAL = 5 * 1000;
    // 异步线程, 无线程池.
    private HandlerThread pollingThread;
    /**
     * Bound to pollingThread's looper, so every pollRunnable run, including its blocking network
     * call, happens off the UI thread.
     */
    private Handler pollingHandler;

    // 数据
    private List<Gateway> orderItems;               // 支付方式列表
    private AtomicBoolean requestInFlight = new AtomicBoolean(false);
    /**
     * Keyed by gatewayImg, not gatewayType. A value may be null when its download returned
     * nothing, and showQrcode then leaves the previous icon in place.
     */
    private HashMap<String, Bitmap> qrcodeCache = new HashMap<>(); // 保存支付方式对应的图标Bitmap
    /**
     * Keyed by gatewayType. An entry here means an order already exists for that gateway, and tab
     * switches use it instead of requesting again.
     */
    private HashMap<String, PayOrderInfo> payOrderCache = new HashMap<>(); // 保存支付方式对应的订单信息
    /**
     * Keyed by gatewayType, like payOrderCache. showQrcode reads it only when payOrderCache also
     * has an entry for that type.
     */
    private HashMap<String, Bitmap> logoBitmapCache = new HashMap<>(); // 保存二维码+logo的Bitmap

    // 轮询
    private boolean polling = false;
    /**
     * The count grows by one per poll and is checked against the limit before each post, so about
     * 360 polls at 5 seconds cover the 30 minutes.
     */
    private int pollCount = 0;  // 计数器, POLLING_DURATION / POLLING_INTERVAL = 360次

    // 加载提示
    private LoadingDialog loadingDialog;

    // 传入参数
    private PayOrderData payOrder;

    /**
     * Every request is built from this order data, and external callbacks are matched to this
     * fragment by its app order code.
     */
    public PayQrCodeFragment(PayOrderData data) {
        payOrder = data;
    }

    /* 初始化数据并显示 */
    private void showPayItem(Gateway item) {
        // hideErrorView also dismisses the loading dialog that onTabSelected showed before calling
        // this.
        hideErrorView();
        showQrcode(item);
    }

    /**
     * The tab list is built only on the first call. Later calls reuse the existing adapter and
     * only switch the QR code to items[selectedPosition].
     */
    private void showPayItems(List<Gateway> items, int selectedPosition) {
        hideErrorView();
        List<TabItem> textItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            TabItem tabItem = new TabItem();
            tabItem.setTitle(items.get(i).gatewayName);
            if ("1".equals(items.get(i).recommend)) {
                // Gateways whose recommend value is exactly "1" get the privilege icon; any other
                // value, including null, gets none.
                tabItem.setIcon(getResources().getDrawable(R.drawable.privilege));
            }
            textItems.add(tabItem);
        }

        if (adapter == null) {
            adapter = new TabAdapter();
            adapter.setItems(textItems);
            indicator.setAdapter(adapter);

            // Posted so that tab focus is requested after the adapter's tabs have been attached.
            indicator.post(new Runnable() {
                @Override
                public void run() {
                    // 获取焦点
                    indicator.requestTabFocus();
                }
            });

            // The listener is never removed, so every layout pass repositions the description
            // under tab 0, not under the tab the user selected.
            indicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    updateDescript(0);
                }
            });
        }

        final int index = selectedPosition;
        // Callers must pass an index within items; there is no bounds check here.
        showQrcode(items.get(index));
    }

    /* 接口回调, 请求支付订单 */
    private void requestPayOrder(final int index) {
        // Guards against a call before the gateway list has loaded and against an out-of-range tab
        // index; the call is then only logged.
        if (orderItems == null || index < 0 || index >= orderItems.size()) {
            Log.i(PayQrCodeFragment.class.getSimpleName(), "getPayOrder(), params invalid.");
            return;
        }

        final Gateway item = orderItems.get(index);
        // The pay money is turned into a BigDecimal for the request; a value that does not parse
        // as a number throws here.
        PayOrderRequest request = new PayOrderRequest(payOrder.getAccountName(), payOrder.getAppOrderCode(),
            payOrder.getOrderType(), new BigDecimal(payOrder.getPayMoney()), item.gatewayType,
            payOrder.getCommodityName(), payOrder.getCommodityId(), payOrder.getCommodityCount(),
            payOrder.getServerId(), payOrder.getServerName());

        // 回调
        ResponseCallback handler = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast without a check, so the task manager must deliver a
                // PayOrderResult for this request.
                onPayOrderSuccess((PayOrderResult) result);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "getPayOrder(), onFailure(), errCode=" + code + ", msg=" + msg);

                // 显示出错信息
                final Activity activity = getActivity();
                // A detached fragment has no activity, so nothing is shown, reported or notified.
                if (activity == null) {
                    Log.i(TAG, "getPayOrder(), onFailure(), getActivity() is null.");
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showErrorView();
                    }
                });

                // Called on the callback's own thread, after the error view has been posted to the
                // UI thread.
                notifyPayFailed(code, msg);

                // 统计.
                RegisterStats.reportFailure(activity, payOrder.getAccountName(), 
                        "51".equalsIgnoreCase(item.gatewayType) ? 1 : 2, 
                        code);
            }

            // Caches the order first, so the showQrcode call that showPayItems makes can find the
            // order info for this gateway type.
            private void onPayOrderSuccess(PayOrderResult result) {
                PayOrderInfo info = result.getOrderInfo();
                // 将订单信息缓存, 防止多次请求订单
                payOrderCache.put(item.gatewayType, info);

                // If the fragment has been detached, the order stays cached, but nothing is shown,
                // notified or polled.
                final Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "getPayOrder(), onSuccess(), getActivity() is null.");
                    return;
                }

                // 显示二维码
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The runnable passes the tab index it was given, so showPayItems shows
                        // the QR code of the gateway that was just ordered.
                        showPayItems(orderItems, index);
                    }
                });

                // 通知外部, 下单成功.
                String orderInfo = "";
                // The external callback always gets an empty string here, not the order details.
                notifyPaySuccess(orderInfo);
                // 开始轮询.
                startPolling();

                // 统计.
                RegisterStats.reportPayOrder(activity, payOrder.getAccountName(), 
                        "51".equalsIgnoreCase(item.gatewayType) ? 1 : 2);
            }
        };
        // Results come back through the ResponseCallback above; this method returns without
        // waiting for them.
        AccountTaskManager.getInstance().fetchVerifyInfo(request, handler);
    }

    /* 通知外部, 下单成功. */
    private void notifyPaySuccess(String orderInfo) {
        // The callback fires only while the holder's current order has this fragment's app order
        // code, so a screen for an older order stays silent. Two null codes also count as equal
        // under TextUtils.equals.
        IFunPayOrderCallback orderCallback = SdkListenerHolder.INSTANCE.getPayOrderCallback();
        PayOrderData data = SdkListenerHolder.INSTANCE.getPayOrderData();
        if (orderCallback != null && data != null && TextUtils.equals(data.getAppOrderCode(), payOrder.getAppOrderCode())) {
            orderCallback.onPayOrderSuccess(orderInfo);
        }
    }

    /* 通知外部, 支付失败. */
    public void notifyPayFailed(int errCode, String errMsg) {
        // Uses the same order-code match as notifyPaySuccess before forwarding the error code and
        // message.
        IFunPayOrderCallback payOrderCallback = SdkListenerHolder.INSTANCE.getPayOrderCallback();
        PayOrderData data = SdkListenerHolder.INSTANCE.getPayOrderData();
        if (payOrderCallback != null && data != null && TextUtils.equals(data.getAppOrderCode(), payOrder.getAppOrderCode())) {
            payOrderCallback.onPayOrderFailed(errCode, errMsg);
        }
    }

    /* 通知外部, 支付取消. */
    public void notifyPayCancel(int errCode) {
        // Uses the same order-code match; showExitDialog calls this with 0.
        IFunPayOrderCallback orderCallback = SdkListenerHolder.INSTANCE.getPayOrderCallback();
        PayOrderData data = SdkListenerHolder.INSTANCE.getPayOrderData();
        if (orderCallback != null && data != null && TextUtils.equals(data.getAppOrderCode(), payOrder.getAppOrderCode())) {
            orderCallback.onPayOrderCancel(errCode);
        }
    }

    /* 创建二维码图片, 在子线程执行 */
    private void showQrcode(final Gateway item) {
        // The pay-method icon comes from the downloads made in onPayItemsLoaded, looked up by
        // item.gatewayImg. If the download returned nothing, the previous icon stays.
        Bitmap payIcon = qrcodeCache.get(item.gatewayImg);
        // A null icon leaves whatever image payImage already shows, for example after
        // onTabSelected cleared it.
        if (payIcon != null) {
            payImage.setImageBitmap(payIcon);
        }

        // The field is reset first, so a composite from the previous gateway is never shown for
        // this one.
        qrcodeBitmap = null;
        if (payOrderCache.get(item.gatewayType) != null) {
            qrcodeBitmap = logoBitmapCache.get(item.gatewayType);
        }

        // Cached path: draws on the calling thread with no background work. Callers reach this
        // from UI-thread runnables or from the tab listener.
        if (qrcodeBitmap != null) {
            // 缓存二维码中存在
            qrcodeImage.setImageBitmap(qrcodeBitmap);

            priceLayout.setVisibility(View.VISIBLE);
            realMoneyText.setText(payOrder.getPayMoney() + " ");
            menuTipLayout.setVisibility(View.VISIBLE);
        } else {
            // Builds the QR code off the UI thread. A new task starts on each call, and the result
            // goes into the shared qrcodeBitmap field.
            new AsyncTask<Void, Void, Void>() {
    
                @Override
                protected Void doInBackground(Void... params) {
                    // Both sizes come from dimension resources and are cast to whole pixels: a
                    // square 500px code with a 43px logo area.
                    final int dimension = (int) getResources().getDimension(R.dimen.dimen_500px);
                    final int logoDimension = (int) getResources().getDimension(R.dimen.dimen_43px);
    
                    Bitmap logo = null;
                    // Only gateway types "50" and "51" get a centre logo; any other type gets a
                    // null logo passed to composeLogo.
                    if ("50".equalsIgnoreCase(item.gatewayType)) {
                        logo = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.qrcode_ali_logo));
                    } else if ("51".equalsIgnoreCase(item.gatewayType)) {
                        logo = BitmapUtils.drawableToBitmap(getResources().getDrawable(R.drawable.qrcode_weixin_logo));
                    }

                    // Without cached order info there is no pay URL, so nothing is composed and
                    // the QR image stays empty.
                    PayOrderInfo info = payOrderCache.get(item.gatewayType);
                    if (info != null) {
                        qrcodeBitmap = QrCodeUtils.composeLogo(info.payUrl, logo, dimension, dimension, logoDimension);
                    }
    
                    // The UI update is posted before the bitmap is cached. If the activity is
                    // gone, the method returns before caching, and the next call composes the code
                    // again.
                    if (qrcodeBitmap != null) {
                        // UI操作放在主线程
                        final Activity activity = getActivity();
                        if (activity == null) {
                            Log.i(TAG, "displayImage(), doInBackground(), getActivity() is null.");
                            return null;
                        }

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                qrcodeImage.setImageBitmap(qrcodeBitmap);

                                priceLayout.setVisibility(View.VISIBLE);
                                realMoneyText.setText(payOrder.getPayMoney() + " ");
                                menuTipLayout.setVisibility(View.VISIBLE);
                            }
                        });
    
                        // The composite is cached by gatewayType, so returning to this tab takes
                        // the cached path above.
                        logoBitmapCache.put(item.gatewayType, qrcodeBitmap);
                    }
    
                    return null;
                }
    
            }.execute();
        }
    }

    /* 如果具有特权补充说明, 设置说明及位置. */
    private void updateDescript(int position) {
        // Only items whose recommend value is "1" show the description; position must be a valid
        // index into orderItems.
        if (!"1".equals(orderItems.get(position).recommend)) {
            actionDescript.setVisibility(View.GONE);
        } else {
            actionDescript.setVisibility(View.VISIBLE);
            TextView focusText = (TextView) indicator.getTabView(position).findViewById(R.id.tab_title);
            int[] location = new int[2];
            focusText.getLocationOnScreen(location);
            // Centres the description under the tab title. For a title at screen x 100 that is 80
            // wide, and a description 120 wide, x = 100 + 40 − 60 = 80. Both halves use integer
            // division.
            float x = location[0] + focusText.getWidth() / 2 - actionDescript.getWidth() / 2;
            actionDescript.setX(x);
            actionDescript.setText(orderItems.get(position).payDesc);
        }
    }

    /**
     * Each view is checked for null, so the method only hides the views that have been found.
     */
    private void hideContent() {
        if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }

        if (actionDescript != null) {
            actionDescript.setVisibility(View.GONE);
        }

        if (payImage != null) {
            payImage.setVisibility(View.GONE);
        }

        if (qrcodeImage != null) {
            qrcodeImage.setVisibility(View.GONE);
        }

        if (priceLayout != null) {
            priceLayout.setVisibility(View.GONE);
        }

        if (menuTipLayout != null) {
            menuTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Mirrors hideContent and makes the description visible again. updateDescript later hides it
     * for tabs without the recommend flag.
     */
    private void showContent() {
        if (indicator != null) {
            indicator.setVisibility(View.VISIBLE);
        }

        if (actionDescript != null) {
            actionDescript.setVisibility(View.VISIBLE);
        }

        if (payImage != null) {
            payImage.setVisibility(View.VISIBLE);
        }

        if (qrcodeImage != null) {
            qrcodeImage.setVisibility(View.VISIBLE);
        }

        if (priceLayout != null) {
            priceLayout.setVisibility(View.VISIBLE);
        }

        if (menuTipLayout != null) {
            menuTipLayout.setVisibility(View.VISIBLE);
        }
    }

    /* 加载数据, 包括显示支付方式列表, 预请求支付二维码, 并缓存 */
    private void loadPayItems() {
        // 展示加载框
        showLoading(true);

        // Gateways are queried for this account, commodity and amount.
        AccountRequest request = new AccountRequest(payOrder.getAccountName(),
            payOrder.getCommodityId(), payOrder.getPayMoney());
        // The reply goes to the callback below: success stores the list and orders the first
        // gateway; failure shows the error view.
        AccountTaskManager.getInstance().queryGateways(request, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                onPayItemsLoaded((GatewayListResult) result);
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i(TAG, "loadData(), onFailure(), errCode=" + code + ", msg=" + msg);

                // 显示出错信息
                final Activity activity = getActivity();
                if (activity == null) {
                    Log.i(TAG, "loadData(), onFailure(), getActivity() is null.");
                    return;
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the activity again, since the fragment may detach between posting
                        // this runnable and running it.
                        FragmentActivity activity = getActivity();
                        if (activity == null) {
                            Log.i(TAG, "loadData(), onFailure(), runOnUiThread(), getActivity() is null.");
                            return;
                        }

                        // 获取支付方式失败, 显示出错界面
                        Toast.makeText(activity, R.string.toast_load_failed, 
                            Toast.LENGTH_SHORT).show();
                        // 显示错误界面
                        showErrorView();
                        // 去掉loading框
                        showLoading(false);
                    }
                });

                // Like the order failure path, this notifies on the callback's thread and reports
                // stats with type 10.
                notifyPayFailed(code, msg);

                // 统计.
                RegisterStats.reportFailure(activity, payOrder.getAccountName(), 
                        10, 
                        code);
            }

            // The gateway images are downloaded one after another on the calling thread before any
            // order is requested, so the first QR code waits for all downloads.
            private void onPayItemsLoaded(GatewayListResult result) {
                List<Gateway> items = result.getItems();
                // The list is copied, so later changes to the result's list do not affect the
                // tabs.
                orderItems = new ArrayList<>(items);
                if (orderItems != null) {
                    for (int i = 0; i < orderItems.size(); i++) {
                        Gateway item = orderItems.get(i);
                        Bitmap bitmap = HttpUtil2.download(item.gatewayImg);
                        qrcodeCache.put(item.gatewayImg, bitmap);
                    }
                }

                // Orders the first gateway right away; its success callback builds the tabs and
                // shows the QR code.
                requestPayOrder(0);
            }
        });
    }

    /* 显示错误界面, 其中, 点击"检查网络设置"无反映, 点击"重新加载订单"会重新链接网络,
     * 如仍无法请求到数据, 停留当前页面. */
    private void showErrorView() {
        // 隐藏内容
        hideContent();
        // A ViewStub can be inflated only once, so the inflated view is kept and later calls just
        // make it visible again.
        if (stubView == null) {
            // The error layout holds both the check-network text and the reload text. Reload
            // restarts the whole flow from loadPayItems.
            stubView = ((ViewStub) rootView.findViewById(R.id.stub)).inflate();
            checkNetText = (TextView) stubView.findViewById(R.id.checknet);
            reloadText = (TextView) stubView.findViewById(R.id.reload);

            checkNetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadPayItems();
                }
            });
        } else {
            stubView.setVisibility(View.VISIBLE);
        }

        // Focus moves from the tabs to the reload text, so key navigation lands on the retry
        // action.
        indicator.clearTabFocus();
        reloadText.requestFocus();
    }

    /* 显示二维码界面, 隐藏错误界面. */
    private void hideErrorView() {
        // The error view exists only after showErrorView has run once, hence the null check.
        if (stubView != null) {
            stubView.setVisibility(View.GONE);
        }

        // 去掉loading框
        showLoading(false);
        // 显示内容
        showContent();
    }

    /* 开始轮询支付结果, 最长POLLING_DURATION */
    private synchronized void startPolling() {
        // Polling runs only when a pay result callback is registered, because the result would
        // otherwise have no receiver.
        if (SdkListenerHolder.INSTANCE.getPayResultCallback() == null) {
            return;
        }

        setPolling(true);
        // The thread and handler are created lazily and are reused until stopPolling clears them.
        if (pollingThread == null) {
            pollingThread = new HandlerThread("pay_polling_thread");
            pollingThread.start();
        }

        if (pollingHandler == null) {
            pollingHandler = new Handler(pollingThread.getLooper());
        }

        // The first poll runs one interval after this call. Once the counter has reached 360,
        // nothing is posted.
        if (pollCount < POLLING_DURATION/POLLING_INTERVAL) {
            pollingHandler.postDelayed(pollRunnable, POLLING_INTERVAL);
        }
    }

    /**
     * Signs a JSON body holding the package name and order code with the task manager's encrypt,
     * then sends only the package name and that signature. The fragment must be attached, because
     * getActivity() is dereferenced.
     */
    public String buildPayRequest(String orderKey) {
        JSONObject object = new JSONObject();
        object.put("appPkgName", getActivity().getPackageName());
        object.put("appOrderCode", orderKey);
        String sign = AccountTaskManager.getInstance().encrypt(JSON.toJSONString(object));

        JSONObject request = new JSONObject();
        request.put("appPkgName", getActivity().getPackageName());
        request.put("sign", sign);
        return JSON.toJSONString(request);
    }

    /**
     * Runs on the polling thread. It reschedules itself after each poll until it sees a final
     * status or reaches the poll limit.
     */
    private Runnable pollRunnable = new Runnable() {

        @Override
        public void run() {
            // stopPolling clears this flag, so a run that starts after stopping does nothing.
            if (!isPolling()) {
                return;
            }

            // The counter goes up before the request, so failed and pending polls both count
            // toward the 30-minute limit.
            pollCount++;
            // 请求网络.
            String url = "https://api.example/app/v1/sdk/pay/status";
            // A blocking POST, which is why this runs on the HandlerThread and not on the UI
            // thread.
            String result = HttpUtil2.post(url, buildPayRequest(payOrder.getAppOrderCode()));
            Log.i(TAG, "result = " + result);
            // An empty reply is treated like a pending status: nothing is parsed and the next poll
            // is scheduled.
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject resJson = JSON.parseObject(result);
                    Log.i(TAG, "resJson = " + resJson);
                    if (resJson != null) {
                        // Only retCode 200 carries a status; any other code falls through to the
                        // next poll.
                        int retCode = resJson.getInteger("retCode");
                        Log.i(TAG, "retCode = " + retCode);
                        if (retCode == 200) {
                            // 下载成功.
                            String dataStr = resJson.getString("data");
                            // The data field is encrypted and must be decrypted before its status
                            // can be read.
                            dataStr = AccountTaskManager.getInstance().decrypt(dataStr);
                            Log.i(TAG, "dataStr = " + dataStr);
                            if (!TextUtils.isEmpty(dataStr)) {
                                JSONObject dataJson = JSON.parseObject(dataStr);
                                Log.i(TAG, "dataJson = " + dataJson);
                                if (dataJson != null) {
                                    String statusStr = dataJson.getString("status");
                                    Log.i(TAG, "status = " + statusStr);
                                    // success
                                    if ("success".equalsIgnoreCase(statusStr)) {
                                        // On "success" or "failed" the result callback is fetched
                                        // again, since it may have been unset while polling ran.
                                        IFunPayResultCallback callback = SdkListenerHolder.INSTANCE.getPayResultCallback();
                                        if (callback != null) {
                                            callback.onPaySuccess(null);
                                        }
                                        // stopPolling runs on this polling thread; the return
                                        // skips the reschedule below.
                                        stopPolling();
                                        return;
                                    } else if ("failed".equalsIgnoreCase(statusStr)) {
                                        // failed
                                        IFunPayResultCallback callback = SdkListenerHolder.INSTANCE.getPayResultCallback();
                                        if (callback != null) {
                                            callback.onPayFailed(0, "");
                                        }
                                        stopPolling();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parse or decrypt exception is printed and handled like a pending status,
                    // so polling continues.
                    e.printStackTrace();
                }
            }

            // 设置下次调度.
            if (pollCount < POLLING_DURATION/POLLING_INTERVAL) {
                // Reaching 360 polls ends polling without any callback, and the thread is left
                // running.
                pollingHandler.postDelayed(this, POLLING_INTERVAL);
            }
        }
    };

    // 显示支付协议
    public void showAgreement() {
        // The agreement text is read from assets once. A null read shows nothing and is retried on
        // the next call.
        if (agreementText == null) {
            agreementText = CheckUtils.readAssetFile(getActivity(), "payagreement.txt");
        }

        // The dialog is created once and reused for later calls.
        if (agreementText != null) {
            if (agreementDialog == null) {
                agreementDialog = new AgreementDialog(getActivity(), agreementText);
            }
            agreementDialog.show();
        }
    }

    @Override
    public void onTabSelected(View oldPosition, int oldTabIndex, int newTabIndex) {
        // Clearing both images first means the old gateway's QR code never shows under the new tab
        // while its order loads.
        payImage.setImageDrawable(null);
        qrcodeImage.setImageDrawable(null);
        // INVISIBLE keeps the layout space, so the screen does not jump while the new code is
        // prepared.
        priceLayout.setVisibility(View.INVISIBLE);
        menuTipLayout.setVisibility(View.INVISIBLE);

        // newTabIndex is used as an index into orderItems, so the tabs must match that list.
        Gateway item = orderItems.get(newTabIndex);
            PayOrderInfo info = payOrderCache.get(item.gatewayType);
            // 缓存不为空
            if (info != null) {
                // A cached order shows at once; otherwise the loading dialog stays up until the
                // order request's callback shows the items or the error view.
                showPayItem(item);
            } else {
                showLoading(true);
                requestPayOrder(newTabIndex);
            }
    }

    //加载框提示
    protected void showLoading(boolean shown) {
        // Any existing dialog is dismissed first, so at most one loading dialog is shown; passing
        // false only dismisses.
        if(loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if(shown){
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.show();
        }
    }

    /**
     * The annotation silences lint's API-level warning for quitSafely.
     */
    @SuppressLint("NewApi")
    public synchronized void stopPolling() {
        setPolling(false);

        // Removes any pending polls, then drops the handler so a later startPolling builds a new
        // one.
        if (pollingHandler != null) {
            pollingHandler.removeCallbacksAndMessages(null);
            pollingHandler = null;
        }

        // quitSafely lets messages already due finish before the looper stops. Clearing the field
        // lets startPolling start a new thread later.
        if (pollingThread != null) {
            pollingThread.getLooper().quitSafely();
            pollingThread.quitSafely();
            pollingThread = null;
        }
    }

    public void setPolling(boolean polling) {
        this.polling = polling;
    }

    public boolean isPolling() {
        return polling;
    }

    public void showExitDialog() {
        // Only the confirm action has a listener; confirming closes the activity, reports a cancel
        // with code 0 and stops polling.
        final ExitDialog dialog = new ExitDialog(getActivity());
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (getActivity() != null) {
                    getActivity().finish();
                }

                notifyPayCancel(0);
                stopPolling();
            }
        }, null);
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        // Every view field is bound here before loadPayItems runs, and the later callbacks rely on
        // that.
        rootView = inflater.inflate(R.layout.pay_qrcode, container, false);

        priceLayout = (RelativeLayout) rootView.findViewById(R.id.pay_price_layout);
        realMoneyText = (TextView) rootView.findViewById(R.id.real_money);
        menuTipLayout = (LinearLayout) rootView.findViewById(R.id.pay_menu_tip);
        tipSuffixText = (TextView) rootView.findViewById(R.id.pay_tip_suffix);
        // The choose_text string must have at least 11 characters, or setSpan throws for the range
        // 3 to 11.
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(getResources().getString(R.string.choose_text));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(0x66eeeeee);
        // The first three characters get one colour and characters 3 to 10 another. The
        // exclusive-inclusive flag stretches a span over text inserted at its end.
        spanBuilder.setSpan(colorSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        colorSpan = new ForegroundColorSpan(0x66eb6100);
        spanBuilder.setSpan(colorSpan, 3, 11, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tipSuffixText.setText(spanBuilder);

        TextView tipTel = (TextView) rootView.findViewById(R.id.pay_tip_tel);
        // The brand comes from the system property ro.build.brand and may be null, which skips the
        // brand check.
        String brand = SystemProperties.get("ro.build.brand");
        // On devices whose brand contains one of these names the help phone text is cleared. On
        // other devices it is set only on a FunTV device whose package name contains
        // "obrilor".
        if (brand != null && (brand.toLowerCase(Locale.getDefault()).contains("cvte")
                || brand.toLowerCase(Locale.getDefault()).contains("cultraview")
                || brand.toLowerCase(Locale.getDefault()).contains("toptech"))) {
            tipTel.setText("");
        } else if (CheckUtils.isFunTvPlatform(getActivity())) {
            String packageName = AppInfo.getPackageName(getActivity());
            if (packageName != null && packageName.contains("obrilor")) {
                tipTel.setText(R.string.help_tel_fun);
            }
        }

        // The fragment registers itself as the selection listener before any tabs exist, so the
        // tabs built later report to it.
        indicator = (TvTabIndicator) rootView.findViewById(R.id.indicator);
        indicator.setOnItemSelectedListener(this);
        actionDescript = (TextView) rootView.findViewById(R.id.action_decript);
        qrcodeImage = (ImageView) rootView.findViewById(R.id.pay_qrcode);
        payImage = (ImageView) rootView.findViewById(R.id.pay_image);
        // The page-shown stat is reported before the gateway query starts.
        RegisterStats.reportPageShown(getActivity(), payOrder.getAccountName());
        // 初始化数据, 并展示二维码
        loadPayItems();

        return rootView;
    }
}
