// Stand-in for the Selnolix (kkpay) SDK's entry class: a checked order goes to the bundled web
// cashier (PayActivity), with this process's pid so that the cashier leaves the process running
// when it closes. The cashier answers through the activity result (ret_code, ret_msg).
package com.selnolix.tvpay;

import android.app.Activity;
import android.content.Intent;

import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;
import com.selnolix.tvpay.pay.PayActivity;
import com.selnolix.tvpay.uuc.UUCProxy;

public class KKPayClient {

    public static final int REQUEST_CODE_PAY = 19;

    private UUCProxy uucProxy;

    public KKPayClient(UUCProxy uucProxy) {
        this.uucProxy = uucProxy;
    }

    /**
     * Throws the builder's IllegalArgumentException when a required field is missing.
     */
    public void pay(Activity activity, SelnolixPayOrderBuilder builder) throws Exception {
        builder.validate();
        Intent intent = new Intent(PayActivity.ACTION);
        intent.setClass(activity, PayActivity.class);
        intent.putExtra(PayActivity.ACTIVITY_OF_PAY_DATA, builder.getRequest().toString());
        intent.putExtra("pid", android.os.Process.myPid());
        activity.startActivityForResult(intent, REQUEST_CODE_PAY);
    }

    public void destroy() {
        uucProxy = null;
    }
}
