/*
 * Offers payment by QR code: it computes the display price and the membership end date this
 * purchase would give, then opens the QR payment screen, with no server call of its own.
 */
package com.prilenor.tv.app;

import android.text.format.DateFormat;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.config.UserSession;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.util.NumberFormatUtil;

import java.math.BigDecimal;
import java.util.Date;

public class CommonQrPaymentChannel extends PaymentChannelBase {

    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 9;
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @Override
    public void purchase(BaseActivity activity, Integer scId, Product2 product) {
        // Skips the base purchase flow and goes straight to pay2 with program id 0, a value pay2
        // never reads.
        pay2(activity, 0L, product);
    }

    @Override
    public void pay2(BaseActivity activity, long programId, Product2 product) {
        BigDecimal price = product.getPrice();
        if(isLimitPriceValid(product)){
            price = product.getLimitPrice();
        }
        String productPrice = NumberFormatUtil.formatNumber(price);

        // Base expiry for non-VIP users comes from the cache; a missing key yields 0, so the Date
        // below is the epoch.
        long old =  SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
        // VIP users extend from their current membership failure time instead of the cached
        // deadline.
        Date oldDate = UserSession.getInstance().isVip() ? UserSession.getInstance().getPayMember().getFailureTime()
                : new Date(old);
        // The end date after adding this product's time is formatted with the pattern
        // year年month月day日 for display.
        String productTime = (DateFormat.format("yyyy年MM月dd日", PurchaseManager.addMemberTime(oldDate.getTime(), product))).toString();
        activity.hideLoading();
        Navigator.openQrPayment(activity, productPrice, productTime, product);
    }
}
