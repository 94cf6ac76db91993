/*
 * Declines every purchase: pay2 only hides the loading indicator and shows a not-supported toast.
 */
package com.prilenor.tv.app;

import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.util.ViewUtil2;

public class FakePaymentChannel extends PaymentChannelBase {
    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 4;
    }

    /**
     * Unlike other channels, this does not call super.destroy.
     */
    @Override
    public void destroy() {

    }

    @Override
    public void pay2(BaseActivity activity, long entityId, Product2 product) {
        // Loading must be hidden here because no request follows to hide it later.
        activity.hideLoading();
        ViewUtil2.showToast(activity, "F不支持该功能~");
    }

}
