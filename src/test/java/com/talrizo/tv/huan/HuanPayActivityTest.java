package com.talrizo.tv.huan;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuanPayActivityTest {

    @Test
    public void purchaseOnTheHuanPayScreenAnswersUnpaid() {
        // the extras HuanPaymentChannel.pay puts on the intent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HuanPayActivity.class)
                .putExtra("productName", "month").putExtra("productCount", "1").putExtra("productPrice", "990")
                .putExtra("appSerialNo", "T1").putExtra("appPayKey", "k").putExtra("noticeUrl", "http://127.0.0.1/n")
                .putExtra("orderType", "rmb").putExtra("signType", "sort_md5").putExtra("huan", true);
        // setup() runs the screen through onResume, so it has already finished by the time it is
        // returned.
        HuanPayActivity activity = Robolectric.buildActivity(HuanPayActivity.class, intent).setup().get();

        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is the unpaid answer the pay channel gets back.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
