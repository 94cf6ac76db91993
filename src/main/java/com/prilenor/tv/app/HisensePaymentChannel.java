/*
 * Pays through a separately installed payment app. purchase first checks that the payment package
 * is installed; if not, it opens the market page for it and stops. pay2 creates a server order,
 * then sends the trade number, MD5 key, price, names and notify URL in an action intent that
 * awaits a result. If no activity handles that action, the market page opens with auto download.
 * isPackageInstalled backs the first check.
 */
package com.prilenor.tv.app;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.talrizo.core.cache.purchase.PurchaseManager;
import com.talrizo.core.app.BaseActivity;
import com.talrizo.core.bean.Product2;
import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.response.PayOrderResponse;
import com.talrizo.core.net.BaseRequest;
import com.talrizo.core.net.HttpResponse2;
import com.talrizo.core.net.ApiTask.TypedCallback;
import com.talrizo.core.util.NumberFormatUtil;
import com.letv.core.R;

import java.math.BigDecimal;

//海信
public class HisensePaymentChannel extends PaymentChannelBase {

    @Override
    public void initChannel() {
        initialized = true;
        payChannelCode = 15;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void purchase(BaseActivity activity, Integer scId, Product2 product) {
        // Installed: continue with the base purchase flow. Not installed: hide loading and open
        // the market details page instead, so no order is created.
        final String payApk = "com.hisense.hitv.payment";
        if (isPackageInstalled(activity, payApk)) {
            super.purchase(activity, scId, product);
        } else {
            activity.hideLoading();
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("himarket://details?id=" + payApk));
            activity.startActivity(intent);
        }
    }

    @Override
    public void pay2(final BaseActivity activity, final long entityId, final Product2 product) {
        final String appName = activity.getString(R.string.onesong_yoga_name);
        // The package name is a fixed string sent both to the server and in the intent; it is not
        // read from the activity.
        final String packageName = "com.prilenor.tv.common";

        // The server order supplies the MD5 key, trade number and notify URL used in the intent.
        PurchaseManager.getInstance().loadProgramDetail(activity, entityId, packageName, new TypedCallback<PayOrderResponse>() {
            @Override
            public void onTypedResponse(BaseRequest request, HttpResponse2 response, PayOrderResponse payOrderResponse) {
                activity.hideLoading();
                if (BaseResponse.isSuccess(payOrderResponse)) {
                    BigDecimal price = product.getPrice();
                    if (isLimitPriceValid(product)) {
                        price = product.getLimitPrice();
                    }
                    // The goods name is the app name, a space, then the product name.
                    String productName = appName + " " + product.getName();

                    final String platformId = ""; //平台号

                    Intent intent = new Intent();
                    intent.setAction("com.hisense.hitv.payment.QC");
                    intent.putExtra("platformId", platformId);
                    intent.putExtra("appName", appName);
                    intent.putExtra("packageName", packageName);

                    intent.putExtra("paymentMD5Key", payOrderResponse.getPaymentMD5Key());
                    intent.putExtra("tradeNum", payOrderResponse.getOutTradeNo());
                    // The price is formatted from the effective price, limit price included.
                    intent.putExtra("goodsPrice", NumberFormatUtil.formatNumber(price));
                    intent.putExtra("goodsName", productName);
                    intent.putExtra("alipayUserAmount", "ALIPAY_ACCOUNT_PLACEHOLDER");
                    intent.putExtra("notifyUrl", payOrderResponse.getNotifyUrl());

                    // Request code 1 returns the outcome to the activity's onActivityResult; if no
                    // app handles the action, the exception is logged and the market page opens
                    // with auto download.
                    try {
                        activity.startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                        Intent intent2 = new Intent("android.intent.action.VIEW");
                        intent2.setData(Uri.parse("himarket://details?id=" + "com.hisense.hitv.payment" + "&isAutoDownload=1"));
                        activity.startActivity(intent2);
                    }

                } else {
                    activity.showResultError(payOrderResponse);
                }
            }
        });
    }

    /**
     * Returns true only for a non-empty name the package manager resolves; a null, empty or
     * unknown name gives false.
     */
    public boolean isPackageInstalled(Context activity, String packageName) {
        boolean isInstall = false;
        if ((packageName != null) && (!"".equals(packageName))) {
            try {
                if (activity.getPackageManager().getApplicationInfo(packageName, 0) != null) {
                    isInstall = true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                isInstall = false;
            }
        }
        return isInstall;
    }


}
