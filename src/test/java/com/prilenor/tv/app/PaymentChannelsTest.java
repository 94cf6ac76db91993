package com.prilenor.tv.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dratatix.plugin.service.PluginService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.prilenor.tv.module.billing.pay.QrPaymentActivity;
import com.selnolix.tvpay.pay.PayActivity;
import com.prilenor.tv.module.billing.pay.YogaPaymemberActivity;
import com.prilenor.tv.module.webview.WebViewActivity;
import com.prilenor.tv.server.BackendServer;
import com.letv.tvos.intermodal.LeIntermodalSdk;
import com.prilenor.tv.R;
import com.talrizo.core.app.AppManager;
import com.talrizo.core.app.EventBus;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.net.CoreTestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The purchase flow of each store's channel (PaymentChannelBase.purchase), from the member pay page,
 * on the backend stand-in and the vendors' stand-ins: the device order, the channel's payment info,
 * the vendor's SDK or pay screen, and what the channel does with the unpaid or cancelled answer.
 * Then the rules the flow rests on: the limit-price window and the pay result check.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentChannelsTest {

    private BackendServer backend;
    private YogaPaymemberActivity host;

    @Before
    public void setUp() throws Exception {
        backend = BackendServer.start(BackendServer.configuredPort());
        CoreTestEnv.start();
        host = Robolectric.buildActivity(YogaPaymemberActivity.class).setup().get();
        CoreTestEnv.waitFor(() -> true);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the store name and the AppConfig singleton so the next test does not start with
        // this test's channel.
        store(null);
        backend.stop();
    }

    /**
     * Runs as the build of the given store: AppManager's channel is what its UMENG_CHANNEL reads,
     * and AppConfig is read from it anew.
     */
    private static void store(String name) throws Exception {
        // The channel is normally read from the manifest, so it is replaced by reflection.
        // Renaming the "channel" or "instance" field makes every test here fail with
        // NoSuchFieldException.
        Field channel = AppManager.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(AppManager.getInstance(), name);
        Field config = AppConfig.class.getDeclaredField("instance");
        config.setAccessible(true);
        // A null instance makes the next AppConfig.getInstance() build a new config from the store
        // name just set.
        config.set(null, null);
    }

    private static Product2 monthly() {
        Product2 p = new Product2();
        p.setId(3003);
        p.setName("Monthly membership");
        // The price 25 reappears in the channels' intents, as "25" for one channel and "2500" for
        // another.
        p.setPrice(new BigDecimal("25"));
        return p;
    }

    /**
     * Buys the product as the member pay page does, with the channel that AppConfig maps the store
     * name to; the channel is set up and the start time taken as on entering a pay page.
     */
    private PaymentChannelBase buy(String store, Product2 product) throws Exception {
        store(store);
        PaymentChannelBase channel = AppConfig.getInstance().getPaymentChannel();
        // The order matches a pay page's: set up, start time, then purchase. Without
        // recordStartTime a limit price is never valid (see the limit-price test).
        channel.initChannel();
        channel.recordStartTime();
        // The loading dialog is shown first so the tests can see it close when a flow ends.
        host.showLoading();
        channel.purchase(host, (int) product.getId(), product);
        return channel;
    }

    private boolean loading() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing();
    }

    /** The device order as the stand-in keeps it, or null. */
    private JsonObject order(long id) throws Exception {
        URL url = new URL("http://127.0.0.1:" + backend.getPort() + "/queryDeviceOrder?device_order_id=" + id);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the whole stream one token.
            JsonObject r = JsonParser.parseString(s.useDelimiter("\\A").next()).getAsJsonObject();
            // A reply without deviceOrder means no order was made, and null is what the tests
            // assert then.
            return r.has("deviceOrder") ? r.getAsJsonObject("deviceOrder") : null;
        }
    }

    /** Waits until the stand-in holds device order 1 with the channel's pay way. */
    private void awaitOrder(int payWay) throws Exception {
        // Every test starts its own backend, so the first device order always gets id 1. That is
        // why transaction numbers read "osyg-1".
        CoreTestEnv.waitFor(() -> order(1) != null);
        assertEquals(payWay, order(1).get("payWay").getAsInt());
    }

    private ShadowActivity.IntentForResult awaitStartedForResult() throws Exception {
        final ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // The intent is kept inside the condition because getNextStartedActivityForResult removes
        // each entry it returns.
        CoreTestEnv.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    private Intent awaitStarted() throws Exception {
        final Intent[] next = new Intent[1];
        CoreTestEnv.waitFor(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null);
        return next[0];
    }

    private void awaitToast(String text) throws Exception {
        CoreTestEnv.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text of the latest toast that shows a view (BaseActivityTV.showToast). */
    private static String viewToastText() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast with no custom view gives null instead of throwing.
        View content = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.content);
        return content == null ? null : ((TextView) content).getText().toString();
    }

    @Test
    public void ali() throws Exception {
        buy(AppConfig.CHANNEL_ALI, monthly());
        // Each store's channel writes its own payWay number on the device order. awaitOrder checks
        // that number.
        awaitOrder(4);
        // The SDK stand-in ends the order cancelled: the channel logs it on the server.
        CoreTestEnv.waitFor(() -> order(1).has("failLogs"));
        JsonObject log = order(1).getAsJsonArray("failLogs").get(0).getAsJsonObject();
        assertEquals("1", log.get("fail_type").getAsString());
        assertEquals("用户放弃支付", log.get("error_message").getAsString());
    }

    @Test
    public void bestv() throws Exception {
        buy(AppConfig.CHANNEL_BESTV, monthly());
        awaitOrder(26);
        // No BesTV account service answers the authentication: the pay is not started, and the
        // page is usable again.
        awaitToast("支付接入初始化失败");
        assertFalse(loading());
    }

    @Test
    public void dangbei() throws Exception {
        buy(AppConfig.CHANNEL_DANGBEI, monthly());
        awaitOrder(16);
        ShadowActivity.IntentForResult pay = awaitStartedForResult();
        // The pay result comes back on request code 1001. The trade-number test replays results on
        // this intent.
        assertEquals(1001, pay.requestCode);
        assertEquals("com.dangbei.dangbeipaysdknew.DangBeiPayActivity", pay.intent.getComponent().getClassName());
        assertEquals("osyg-1", pay.intent.getStringExtra("order"));
        assertEquals("DB_znds_pay", pay.intent.getStringExtra("Pchannel"));
        // The page's transaction takes the device order's number before the pay screen opens.
        assertEquals("osyg-1", host.getTransactionData().getTransactionNo());
    }

    @Test
    public void dangbei2() throws Exception {
        buy(AppConfig.CHANNEL_ALIDB, monthly());
        awaitOrder(22);
        Intent pay = awaitStarted();
        assertEquals("osyg-1", pay.getStringExtra("order"));
        assertEquals("DBAL", pay.getStringExtra("Pchannel"));
    }

    @Test
    public void domy() throws Exception {
        buy(AppConfig.CHANNEL_DOMY, monthly());
        awaitOrder(10);
        Intent pay = awaitStarted();
        assertEquals("com.hiveview.pay.cashpay", pay.getAction());
        assertEquals("25", pay.getStringExtra("cashAmt"));
        assertNotNull(pay.getStringExtra("token"));
    }

    @Test
    public void fake() throws Exception {
        buy(AppConfig.CHANNEL_FAKE, monthly());
        awaitOrder(4);
        awaitToast("F不支持该功能~");
    }

    @Test
    public void fun() throws Exception {
        buy(AppConfig.CHANNEL_FUN, monthly());
        awaitOrder(24);
        // No Fun account on this TV: the SDK's sign-in screen comes first.
        assertEquals("com.obrilor.sdk.internal.ui.BaseActivity", awaitStarted().getComponent().getClassName());
    }

    @Test
    public void hisense() throws Exception {
        buy(AppConfig.CHANNEL_HISENSE, monthly());
        // The Hisense pay app is not installed: its store page opens and no order is made.
        Intent market = awaitStarted();
        assertEquals("himarket://details?id=com.hisense.hitv.payment", market.getDataString());
        assertEquals(null, order(1));
    }

    @Test
    public void huan() throws Exception {
        buy(AppConfig.CHANNEL_HUAN, monthly());
        awaitOrder(17);
        Intent pay = awaitStarted();
        assertEquals("com.talrizo.tv.huan.HuanPayActivity", pay.getComponent().getClassName());
        assertEquals("osyg-1", pay.getStringExtra("appSerialNo"));
        assertEquals("2500", pay.getStringExtra("productPrice"));
    }

    @Test
    public void jimi() throws Exception {
        buy(AppConfig.CHANNEL_JIMI, monthly());
        // The SDK signs its QR request in its native library (libAESNative), which this host lacks.
        Throwable sdk = null;
        try {
            // The native call fails on the test thread during a waitFor pass, so the LinkageError
            // surfaces here.
            CoreTestEnv.waitFor(() -> !loading());
        } catch (LinkageError e) {
            sdk = e;
        }
        assertTrue(sdk instanceof UnsatisfiedLinkError);
        // The order was made, with payWay 27, before the native signing failed.
        assertEquals(27, order(1).get("payWay").getAsInt());
    }

    @Test
    public void lenovo() throws Exception {
        buy(AppConfig.CHANNEL_LENOVO, monthly());
        awaitOrder(25);
        // Nobody is signed in with a Lenovo ID: its QR sign-in comes before the pay screen.
        assertEquals("com.lenovo.stv.payment.activity.QrcodeLoginActivity", awaitStarted().getComponent().getClassName());
        assertEquals("osyg-1", com.lenovo.stv.payment.models.Product.out_trade_no);
    }

    @Test
    public void letv() throws Exception {
        // As MainApplication does in the LeTV build.
        LeIntermodalSdk.getInstance().init(RuntimeEnvironment.getApplication());
        buy(AppConfig.CHANNEL_LETV, monthly());
        awaitOrder(5);
        // Nobody is signed in to LeTV: the refusal is shown from the channel's code table.
        awaitToast("未登录");
    }

    @Test
    public void selnolix() throws Exception {
        PaymentChannelBase channel = buy(AppConfig.CHANNEL_SELNOLIX, monthly());
        awaitOrder(19);
        ShadowActivity.IntentForResult pay = awaitStartedForResult();
        assertEquals("com.selnolix.tvpay.pay.PayActivity", pay.intent.getComponent().getClassName());
        // The cashier's page does not load here; BACK closes it unpaid. The order carries this
        // process's pid, so closing it leaves the app running.
        PayActivity cashier = Robolectric.buildActivity(PayActivity.class, pay.intent).setup().pause().stop().destroy().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cashier).getResultCode());

        // The pay agreement opens and closes (a TV screen's onDestroy releases the build's
        // channel); the page's next purchase still reaches the cashier.
        host.onProtocolClicked(null);
        // Destroying the web screen releases the build's channel. The purchase below reuses the
        // same channel object afterwards.
        Robolectric.buildActivity(WebViewActivity.class, awaitStartedForResult().intent).setup().destroy();
        host.showLoading();
        channel.purchase(host, 3003, monthly());
        assertEquals(PayActivity.class.getName(), awaitStartedForResult().intent.getComponent().getClassName());
    }

    @Test
    public void shafa() throws Exception {
        buy(AppConfig.CHANNEL_SHAFA, monthly());
        awaitOrder(18);
        // The SDK answers cancelled (not status 11): no success message.
        CoreTestEnv.waitFor(() -> !loading());
        assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wangsu() throws Exception {
        buy(AppConfig.CHANNEL_WANGSU, monthly());
        awaitOrder(21);
        awaitToast("未支付");
    }

    @Test
    public void yueme() throws Exception {
        // The TV has the Yueme pay plugin installed (its stand-in service).
        Application app = RuntimeEnvironment.getApplication();
        ComponentName plugin = new ComponentName(app, PluginService.class);
        // The service is registered, given the action's intent filter, and bound by component, so
        // binding with this intent returns the plugin's binder.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(plugin);
        shadowOf(app.getPackageManager()).addIntentFilterForService(plugin, new IntentFilter("com.dratatix.plugin.service.IMyService"));
        Intent bind = new Intent("com.dratatix.plugin.service.IMyService").setComponent(plugin);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, plugin,
                Robolectric.buildService(PluginService.class).create().get().onBind(bind));

        // Yueme's products carry the plugin's product id.
        Product2 product = monthly();
        // The plugin's product id is read from the product's extra JSON under "pid".
        product.setExtra("{\"pid\":\"yueme-3003\"}");
        buy(AppConfig.CHANNEL_YUEME, product);
        awaitOrder(20);
        // The plugin's user query refuses: its message is shown and nothing is submitted.
        CoreTestEnv.waitFor(() -> "用户未登录".equals(viewToastText()));
    }

    @Test
    public void commonQr() throws Exception {
        buy(AppConfig.CHANNEL_QR, monthly());
        // The QR screen makes its own two orders (see PaymentScreensTest).
        Intent qr = awaitStarted();
        assertEquals(QrPaymentActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals("25", qr.getStringExtra("PRICE"));
        // The QR purchase itself makes no device order.
        assertEquals(null, order(1));
    }

    @Test
    public void limitPriceHoldsOnlyWithinItsWindowFromThePageStart() throws Exception {
        // Window: from 60 s before now to 60 s after now, with a limit price of 9.9 against the
        // regular 25.
        long now = System.currentTimeMillis();
        Product2 p = monthly();
        p.setLimitPrice(new BigDecimal("9.9"));
        p.setLimitCouponStart(now - 60000);
        p.setLimitCouponEnd(now + 60000);
        PaymentChannelBase channel = new AppConfig(AppConfig.CHANNEL_DANGBEI).getPaymentChannel();
        // Inside the window but with no recorded start time, the limit price does not apply.
        assertFalse(channel.isLimitPriceValid(p));
        channel.recordStartTime();
        assertTrue(channel.isLimitPriceValid(p));
        // A window that ended 1 s before the start time makes it invalid again.
        p.setLimitCouponEnd(now - 1000);
        assertFalse(channel.isLimitPriceValid(p));

        p.setLimitCouponEnd(now + 60000);
        // buy records a fresh start time, so the restored window holds and 9.9 is sent instead of
        // 25.
        buy(AppConfig.CHANNEL_DANGBEI, p);
        assertEquals("9.9", awaitStarted().getStringExtra("Pprice"));
    }

    private final AtomicBoolean vipUpdated = new AtomicBoolean();
    private final EventBus.EventListener vipListener = new EventBus.EventListener() {
        @Override
        public void onEvent(String event, Object data) {
            vipUpdated.set(true);
        }
    };

    /** Lets the app run for about a second. */
    private void settle() throws Exception {
        // A fixed wait of about 1 s. A negative check needs time for a wrongly submitted result to
        // show.
        long end = System.currentTimeMillis() + 1000;
        CoreTestEnv.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void payResultIsSubmittedOnlyForItsOwnTradeNumber() throws Exception {
        // The VIP update event is the sign that a pay result was submitted.
        EventBus.getInstance().register(vipListener, "NOTIFICATION_USER_VIP_UPDATE");
        buy(AppConfig.CHANNEL_DANGBEI, monthly());
        awaitOrder(16);
        Intent pay = awaitStartedForResult().intent;

        // Unpaid: the Dangbei stand-in answers cancelled, which submits nothing.
        shadowOf(host).receiveResult(pay, Activity.RESULT_CANCELED, null);
        // The gateway's notice marks the order paid (status 8); only this test sets it.
        backend.setOrderStatus(1, 8);
        // osyg-2 is not this order's number, which is osyg-1. Even with a paid order and
        // RESULT_OK, nothing may be submitted.
        shadowOf(host).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("back", 1).putExtra("Out_trade_no", "osyg-2"));
        settle();
        assertFalse(vipUpdated.get());

        // The matching trade number must submit the result and raise the VIP update.
        shadowOf(host).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("back", 1).putExtra("Out_trade_no", "osyg-1"));
        CoreTestEnv.waitFor(vipUpdated::get);
        EventBus.getInstance().unregister(vipListener);
    }
}
