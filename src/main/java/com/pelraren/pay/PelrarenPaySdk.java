/*
 * Public entry point built as a lazily created singleton that holds one PayRequest. init fills it
 * with merchant credentials and device identifiers, and getQrCode adds the order data and sends
 * the request on a new thread through QrCodeTask. scanQrCode starts a ScanThread that polls for
 * the payment result. Call init before getQrCode, otherwise the credential fields enter the signed
 * query as null.
 */
package com.pelraren.pay;

import com.pelraren.pay.response.ApiResponse;
import com.pelraren.pay.response.StateResponse;

import java.net.URLEncoder;
import java.util.TreeMap;

/**
 * SDK入口
 */
public class PelrarenPaySdk {

    private static PelrarenPaySdk instance;
    /**
     * Static, so isDebug switches between the test and production hosts for both getQrCode and
     * scanQrCode.
     */
    private static boolean debug = false;
    private PayRequest params = new PayRequest();

    private PelrarenPaySdk() {
    }

    public static synchronized PelrarenPaySdk getInstance() {
        if (instance == null) {
            instance = new PelrarenPaySdk();
        }
        return instance;
    }

    public void init(String partner, String key, String partner_sub) {
        params.partner = partner;
        params.key = key;
        params.partnerSub = partner_sub;
        // Both lookups run synchronously on the caller's thread, and getMacAddress may start the
        // netcfg process.
        params.mac = StateResponse.getMacAddress();
        params.imei = StateResponse.getDevicePid();
    }

    public void isDebug(boolean debug) {
        PelrarenPaySdk.debug = debug;
    }

    /**
     * @param product_id product_id
     * @param order_id   order_id
     * @param total_fee  total_fee
     * @param subject    subject
     * @param biz_content biz_content
     * @param callbackurl callbackurl
     * @param onQrCode  回调
     */
    public void getQrCode(String product_id, String order_id, String total_fee, String subject, String biz_content, String callbackurl, OnHttpCallback onQrCode) {
        params.productId = product_id;
        params.orderId = order_id;
        params.totalFee = total_fee;
        params.subject = subject;
        params.bizContent = biz_content;
        params.callbackUrl = callbackurl;
        params.timestamp = String.valueOf(System.currentTimeMillis());

        // The map is built and signed on the caller's thread before the worker starts, so a later
        // call that rewrites params cannot change a request already in flight.
        String queryString = ApiResponse.buildSignedQuery(params.invoke());

        String url = (debug ? "http://pay-test.example/trade/code" : "https://pay.example/trade/code") + String.format("?code=%s", URLEncoder.encode(queryString), "utf-8");
        new Thread(new QrCodeTask(url, new SafeHttpCallback(onQrCode))).start();
    }

    /**
     * @param order_id 订单信息 order_id
     * @param onPaySuccess 回调
     */
    public ScanRunner scanQrCode(String order_id, OnHttpCallback onPaySuccess) {
        // 扫码基本参数
        TreeMap<String, String> treeMap = new TreeMap<>();
        // The result query carries only the order id, stored under the key named key, and is
        // signed and encrypted the same way as the order request.
        treeMap.put("key", order_id);
        String queryString1 = ApiResponse.buildSignedQuery(treeMap);
        String url = (debug ? "http://pay-test.example/trade/getPayResult" : "https://pay.example/trade/getPayResult") + String.format("?code=%s", URLEncoder.encode(queryString1), "utf-8");

        // 开启扫码轮询
        ScanRunner scanRunner = new ScanRunner(url, onPaySuccess);
        new ScanThread(scanRunner).start();
        return scanRunner;
    }
}
