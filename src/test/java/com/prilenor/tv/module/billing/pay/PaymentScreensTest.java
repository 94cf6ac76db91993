package com.prilenor.tv.module.billing.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.prilenor.tv.R;
import com.prilenor.tv.app.JimiPaymentActivity;
import com.prilenor.tv.server.BackendServer;
import com.talrizo.core.net.CoreTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The membership and payment screens on the backend stand-in: the member pay page, the program
 * purchase page, the QR pay page (whose orders stay unpaid until the test marks one paid) and the
 * Jimi QR pay page.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreensTest {

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A fresh server per test, stopped in tearDown so the next test can start on the same
        // configured port; order status set by one test does not carry over.
        backend = BackendServer.start(BackendServer.configuredPort());
        CoreTestEnv.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Throws if the id is missing from the layout or the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void memberPageShowsTheProductsAndAsksALoggedOutBuyerToLogIn() throws Exception {
        final Activity page = Robolectric.buildActivity(YogaPaymemberActivity.class).setup().get();
        // Only one_month is awaited; the other two labels are asserted straight after, so they
        // must be filled in the same pass.
        CoreTestEnv.waitFor(() -> text(page, R.id.one_month).length() > 0);
        assertEquals("¥198/一年", text(page, R.id.one_year));
        assertEquals("¥118/六个月", text(page, R.id.six_month));
        assertEquals("¥25/一个月", text(page, R.id.one_month));

        // Nothing logs in here, so choosing a product starts the login screen instead of a
        // payment.
        page.findViewById(R.id.one_month_layout).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals("com.prilenor.tv.module.user.WeChatLoginActivity", next.getComponent().getClassName());
    }

    @Test
    public void programPurchasePageShowsTheProgramAndItsProduct() throws Exception {
        Intent intent = new Intent().putExtra("K_I_PROGRAMID", 1002);
        final Activity page = Robolectric.buildActivity(YogaPayProgramActivity.class, intent).setup().get();
        // Both labels are awaited; asserting once only one is filled could find the other still
        // empty.
        CoreTestEnv.waitFor(() -> text(page, R.id.one_year).length() > 0 && text(page, R.id.program_title).length() > 0);
        assertEquals("「Core Strength in 14 Days」", text(page, R.id.program_title));
        assertEquals("¥30/十二个月", text(page, R.id.one_year));
    }

    @Test
    public void qrPagePollsItsTwoOrdersUntilOneIsPaid() throws Exception {
        Intent intent = new Intent()
                .putExtra("PRICE", "25")
                .putExtra("VIP_DEADLINE", "2027年01月14日")
                .putExtra("PRODUCT_BEAN", "{\"id\":3003,\"name\":\"Monthly membership\",\"price\":25}");
        final Activity page = Robolectric.buildActivity(QrPaymentActivity.class, intent).setup().get();
        // Two orders, pay ways 9 (Alipay page) and 13 (WeChat code).
        CoreTestEnv.waitFor(() -> page.findViewById(R.id.webview_alipay_qr).getVisibility() == View.VISIBLE
                && page.findViewById(R.id.weixin_qr_layout).getVisibility() == View.VISIBLE);
        assertEquals("¥25", text(page, R.id.price));

        // Unpaid: the page keeps polling and shows no success.
        long end = System.currentTimeMillis() + 1000;
        // Waits on wall time only, about one second, so the page's polls come back unpaid before
        // success is checked.
        CoreTestEnv.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(View.GONE, page.findViewById(R.id.success_layout).getVisibility());

        // The gateway's notice marks one order paid (status 9); only this test sets it.
        backend.setOrderStatus(1, 9);
        // Only the suffix of the countdown is checked, since its seconds change while it runs.
        CoreTestEnv.waitFor(() -> page.findViewById(R.id.success_layout).getVisibility() == View.VISIBLE
                && text(page, R.id.countDown).endsWith("秒后自动返回"));
    }

    @Test
    public void jimiPageShowsTheQrCodeOrLeavesOnABadOne() throws Exception {
        Intent intent = new Intent()
                .putExtra("PRICE", "25")
                .putExtra("VIP_DEADLINE", "2027年01月14日")
                .putExtra("JIMI_QRCODE", "{\"url\":\"http://127.0.0.1:" + backend.getPort() + "/images/qr.png\",\"key\":\"k1\"}");
        Activity page = Robolectric.buildActivity(JimiPaymentActivity.class, intent).setup().get();
        assertEquals("价格: ¥25", text(page, R.id.price));
        assertEquals(View.VISIBLE, page.findViewById(R.id.qr_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.success_layout).getVisibility());
        // The scan signs its poll in the SDK's native library (libAESNative), which this host
        // lacks: the page's setup guard closes it, with no toast.
        assertTrue(page.isFinishing());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // Same intent with only the code replaced; the price and deadline extras stay.
        intent.putExtra("JIMI_QRCODE", "not a code");
        Activity bad = Robolectric.buildActivity(JimiPaymentActivity.class, intent).setup().get();
        assertTrue(bad.isFinishing());
        assertEquals("支付二维码错误", ShadowToast.getTextOfLatestToast());
    }
}
