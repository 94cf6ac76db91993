package com.lenovo.stv.payment.lepay;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.lenovo.device.DeviceProviders;
import com.lenovo.stv.payment.activity.LenovoPayActivity;
import com.lenovo.stv.payment.activity.QrcodeLoginActivity;
import com.lenovo.stv.payment.models.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LenovoPaymentTest {

    @Test
    public void payAsksForALenovoIdFirstAndThenOpensThePayPages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Started intents are recorded on this activity's shadow, so getNextStartedActivity sees
        // them.
        LenovoPayment.getInstance().init(activity);

        // a TV without the Lenovo ID provider: nobody is logged in
        LenovoPayment.getInstance().pay("T200", "Month", "19.90", "Yoga Month", "http://127.0.0.1:18080/notify", "app-1");
        // With no logged-in account, pay opens the QR login first but still stores the order in
        // the static Product fields.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(QrcodeLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("T200 Month 19.90 Yoga Month app-1",
                Product.out_trade_no + " " + Product.body + " " + Product.total_fee + " " + Product.subject + " " + Product.third_app_id);

        // the Lenovo ID provider holds a logged-in account
        Robolectric.setupContentProvider(DeviceProviders.LenovoId.class, DeviceProviders.LenovoId.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("username", "13800000000");
        // A username row in logindata makes pay skip the login, open the pay pages and copy the
        // username into buyer_id.
        activity.getContentResolver().insert(Uri.parse("content://com.lenovo.stv.lenovoid.provider/logindata"), row);
        LenovoPayment.getInstance().pay("T201", "Month", "19.90", "Yoga Month", "http://127.0.0.1:18080/notify", "app-1");
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LenovoPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800000000", Product.buyer_id);
    }
}
