package com.lenovo.stv.payment.activity;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.lenovo.stv.payment.R;
import com.lenovo.stv.payment.lepay.LenovoPayment;
import com.lenovo.stv.payment.models.LepayData;
import com.lenovo.stv.payment.models.Product;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LenovoPayActivityTest {

    /**
     * Callback outcomes in call order, compared as toString, so the exact text of each entry
     * matters.
     */
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        // Product fields are static and read by the activity when it starts, so each test sets
        // them before building it.
        Product.out_trade_no = "T100";
        Product.total_fee = "0.01";
        Product.notify_url = "http://127.0.0.1:18080/notify";
        Product.buyer_id = "13800000000";
        // The callback sits on a singleton, so tearDown must unregister it or it would reach later
        // tests.
        LenovoPayment.getInstance().registerPayCallBack(new LenovoPayment.PayCallBack() {
            @Override
            public void onPaySuccess(String paymentWay) {
                results.add("paid " + paymentWay);
            }

            @Override
            public void onPayFail(int code, String message) {
                results.add("unpaid " + code);
            }
        });
    }

    @After
    public void tearDown() {
        LenovoPayment.getInstance().unRegisterPayCallBack();
    }

    @Test
    public void leavingThePayPagesWithoutPayingIsUnpaid() {
        LenovoPayActivity activity = Robolectric.buildActivity(LenovoPayActivity.class).setup().get();
        // the LePay gateway cannot be reached: the QR pages stay loading
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weixin_progress).getVisibility());

        // Back before any payment reports failure code 1 and finishes the activity.
        activity.onBackPressed();

        assertEquals("[unpaid 1]", results.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyTheSyncReturnWithIsSuccessTCountsAsPaid() {
        LenovoPayActivity activity = Robolectric.buildActivity(LenovoPayActivity.class).setup().get();
        LepayData page = new LepayData();
        page.qrCodeUrlWebchat = "https://api.tvpay.example/stv-payment/qrpage/T100";
        activity.showData(page); // the gateway's answer: the WeChat QR page
        WebView weixin = activity.findViewById(R.id.weixin_qrcode);
        android.webkit.WebViewClient client = shadowOf(weixin).getWebViewClient();
        String syncReturn = "https://api.tvpay.example/stv-payment/notify/sync";

        // A sync return with is_success=F, and is_success=T on a different path, must both be
        // ignored. 3 s of looper time proves no delayed callback follows either.
        client.shouldOverrideUrlLoading(weixin, syncReturn + "?is_success=F&out_trade_no=T100");
        client.shouldOverrideUrlLoading(weixin, "https://api.tvpay.example/other?is_success=T");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[]", results.toString());
        assertFalse(activity.isFinishing());

        // The Alipay panel is hidden at once. The callback is only checked after 2 s of looper
        // time, so any delay before it must stay within that.
        client.shouldOverrideUrlLoading(weixin, syncReturn + "?is_success=T&out_trade_no=T100");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ali_qrcode_container_parent).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("[paid weixin]", results.toString());
        assertTrue(activity.isFinishing());
    }
}
