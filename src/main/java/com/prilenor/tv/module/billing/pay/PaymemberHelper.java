/*
 * Submits membership pay orders with a readable device description from android.os.Build attached,
 * and checks whether a cached membership deadline, in epoch milliseconds, is still in the future.
 */
package com.prilenor.tv.module.billing.pay;

import android.content.Context;
import android.os.Build;

import com.talrizo.core.cache.SimpleCache;
import com.talrizo.core.cache.purchase.PurchaseManager;

public class PaymemberHelper {
    /**
     * 提交支付订单，附带设备信息
     */
    public static void sendPaymentRequest(Context context, long userId, int productId, String couponCode, String payType, int payCode) {
        //硬件
        String deviceInfo = "型号:" + Build.MODEL + " " + "系统定制商:" + Build.BRAND + " " + "硬件制造商:"
                + Build.MANUFACTURER + " " + "系统版本:" + Build.VERSION.RELEASE;

        PurchaseManager.getInstance().submitPayOrder(context, userId, productId, couponCode, payType, payCode, deviceInfo);
    }

    public static boolean isMemberDeadlineValid() {
        // A missing entry reads as 0, so with no cached deadline the check returns false.
        long deadline = SimpleCache.getInstance().getLong("KEYSC_L_PAYMEMBER_DEADLINE", 0L);
        long now = System.currentTimeMillis();
        // Strictly greater: a deadline equal to now counts as expired. With a deadline of 1000 and
        // now 999 this is true, but with now 1000 it is false.
        return deadline > now;
    }
}
