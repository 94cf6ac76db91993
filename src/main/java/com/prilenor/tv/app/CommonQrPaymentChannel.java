package com.prilenor.tv.app;

import android.text.format.DateFormat;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.business.user.UserManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.util.NumberFormatUtil;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Shows a QR payment screen instead of calling an SDK; no server order is made here.
 */
public class CommonQrPaymentChannel extends PaymentChannelBase {

    @Override
    public void init() {
        initialized = true;
        channelId = 9;
    }

    @Override
    public void release() {
        super.release();
    }


    /**
     * Category payments use 0 as the entity id, since this channel ignores it.
     */
    @Override
    public void pay(BaseActivity activity, Integer scId, Product2 product) {
        pay(activity, 0L, product);
    }

    @Override
    public void pay(BaseActivity activity, long programId, Product2 product) {
        BigDecimal price = product.getPrice();
        if(useLimitPrice(product)){
            price = product.getLimitPrice();
        }
        String productPrice = NumberFormatUtil.formatNumber(price);

        // Falls back to a cached deadline (0, the epoch, if never stored) when the user is not a
        // VIP.
        long old =  SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
        Date oldDate = UserManager.getInstance().isVip() ? UserManager.getInstance().getPayMember().getFailureTime()
                : new Date(old);
        // The shown expiry is the current expiry plus the product's membership time, formatted as
        // a Chinese date.
        String productTime = (DateFormat.format("yyyy年MM月dd日", PurchaseManager.addMemberTime(oldDate.getTime(), product))).toString();
        activity.hideLoading();
        Navigator.openQrPayment(activity, productPrice, productTime, product);
    }
}
