package com.selnolix.tvpay.pay;

import android.app.Activity;
import android.content.Intent;

import com.selnolix.tvpay.KKPayClient;
import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelnolixCashierTest {

    @Test
    public void cashierTakesTheSignedOrderAndHandsBackTheCancel() throws Exception {
        SelnolixPayOrderBuilder builder = new SelnolixPayOrderBuilder();
        builder.setCpId("cp1").setAppId("app1").setGoodsId("7").setGoodsName("Yoga month").setCpOrderId("T100")
                .setPrice("19.90").setPayAmount(1).setUseSelnolixUserSys("1").setDistributionChannels("1");
        // Signing comes before pay(), so the request the cashier receives already carries "sign="
        // next to the order fields.
        builder.sign("KEY");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // pay() starts the cashier for a result from the host; the test takes that started intent
        // instead of letting it run.
        new KKPayClient(null).pay(host, builder);
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;

        // The captured intent is replayed into a fresh PayActivity, so the cashier reads exactly
        // what the client sent.
        ActivityController<PayActivity> controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        PayActivity cashier = controller.get();
        assertEquals(builder.getRequest().toString(), cashier.mOrderInfo);
        assertTrue(cashier.mOrderInfo.contains("cp_order_id=T100") && cashier.mOrderInfo.contains("sign="));

        // the page's bridge closes the cashier with the user's cancel
        JsInterface bridge = (JsInterface) shadowOf((PayStage) cashier.mFrameLayout.getChildAt(0))
                .getJavascriptInterface("control");
        // ret_code 265015 closes the cashier as cancelled: it finishes with RESULT_CANCELED and
        // passes the code back under ACTIVITY_RESULT_CODE.
        bridge.close("{\"ret\":{\"ret_code\":\"265015\",\"ret_msg\":\"用户取消\"}}");
        assertTrue(cashier.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());
        assertEquals("265015", shadowOf(cashier).getResultIntent().getStringExtra(PayActivity.ACTIVITY_RESULT_CODE));

        // the pid the client passed keeps this process alive when the cashier is destroyed
        controller.pause().stop().destroy();
    }

    @Test
    public void pollingStatusMapsToTheCashierCodes() {
        // Each channel's own trade_status maps to one cashier code: 0 for paid, 265016 for failed,
        // 265017 to keep polling.
        ModelOfPay model = new ModelOfPay(RuntimeEnvironment.getApplication());
        assertEquals("ret_code=0&ret_msg=支付成功",
                model.getWebAskString("{\"pay_channel\":\"zhifubao\",\"trade_status\":\"SUCCESS\"}"));
        assertEquals("ret_code=265017&ret_msg=继续轮询",
                model.getWebAskString("{\"pay_channel\":\"zhifubao\",\"trade_status\":\"WAIT_BUYER_PAY\"}"));
        assertEquals("ret_code=265016&ret_msg=支付失败",
                model.getWebAskString("{\"pay_channel\":\"weixin\",\"trade_status\":\"CLOSED\"}"));
        assertEquals("ret_code=265017&ret_msg=继续轮询",
                model.getWebAskString("{\"pay_channel\":\"weixin\",\"trade_status\":\"NOTPAY\"}"));
    }
}
