package com.lenovo.leos.pay;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceConnectionUtilTest {

    @Test
    public void withoutTheStoresPayServicesNothingIsPaid() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final List<String> results = Collections.synchronizedList(new ArrayList<String>());

        // the store pay service is not bound: the order is not paid
        ServiceConnectionUtil.pay(context, "AppProductDesc=Month&PayAmount=1990", new IPayObserver.Stub() {
            @Override
            public void payResult(String result) {
                results.add(result);
            }
        });
        for (int i = 0; i < 250 && results.isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("[SCU-0002]", results.toString());

        // a LePay payment without its parameters is refused at once
        LepayServiceConnectionUtil.payment(context, "app-1", "evt-1", "", new ILepayObserver() {
            @Override
            public void getResult(BasePaymentModel result) {
                results.add(result.getError_code() + " " + result.getStatus());
            }
        });
        assertEquals("[SCU-0002, PAY_0102 F]", results.toString());

        // the older LePay pay service is bound by its package, as Android 5 and later ask of a service intent
        LepayServiceConnectionUtil.pay(context, "AppProductDesc=Month&PayAmount=1990", null);
        assertEquals("com.lenovo.leos.pushengine", shadowOf((Application) context).getNextStartedService().getPackage());
    }
}
