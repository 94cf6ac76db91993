// Stand-in for LeTV's pay service (its order server and cashier), which is not on this machine:
// no order is paid; each one ends as cancelled, 102 ("取消支付").
package com.letv.tvos.intermodal.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.tvos.intermodal.pay.http.parameter.CpCreateOrderParameter;
import com.letv.tvos.intermodal.pay.http.parameter.LetvCreateOrderParameter;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

public class CreateOrderHelper {

	private static final int ERROR_CANCELLED = 102;

	private static CreateOrderHelper instance;

	public static synchronized CreateOrderHelper getInstance() {
		if (instance == null) {
			instance = new CreateOrderHelper();
		}
		return instance;
	}

	public void createOrder(Context context, CpCreateOrderParameter parameter, OnLePayListener listener) {
		answerUnpaid(listener);
	}

	public void createOrder(Context context, LetvCreateOrderParameter parameter, OnLePayListener listener) {
		answerUnpaid(listener);
	}

	private void answerUnpaid(final OnLePayListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onLePayFailure(ERROR_CANCELLED, "取消支付");
			}
		});
	}
}
