package com.lenovo.stv.payment.lepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lenovo.stv.payment.activity.LenovoPayActivity;
import com.lenovo.stv.payment.activity.QrcodeLoginActivity;
import com.lenovo.stv.payment.activity.StvLIDTool;
import com.lenovo.stv.payment.models.Product;

/**
 * Entry of the Lenovo TV pay: takes the order and opens the pay screen, or the Lenovo ID sign-in
 * screen first when no Lenovo ID is logged in. The registered PayCallBack hears the result.
 */
public class LenovoPayment {
	private static LenovoPayment instance;

	private Context context;
	private PayCallBack payCallBack;

	public interface PayCallBack {
		/** paymentWay: "weixin" or "ali" */
		void onPaySuccess(String paymentWay);

		/** code 1: left without paying, 2: payment failed */
		void onPayFail(int code, String message);
	}

	public static synchronized LenovoPayment getInstance() {
		if (instance == null) {
			instance = new LenovoPayment();
		}
		return instance;
	}

	/**
	 * Must be called before pay: the context is used to read the login state and to start the
	 * screens.
	 */
	public void init(Context context) {
		this.context = context;
	}

	public void registerPayCallBack(PayCallBack payCallBack) {
		this.payCallBack = payCallBack;
	}

	public void unRegisterPayCallBack() {
		this.payCallBack = null;
	}

	public PayCallBack getPayCallBack() {
		return payCallBack;
	}

	/**
	 * The order goes into the static Product fields, so only one order exists at a time, and a
	 * second pay overwrites the first.
	 */
	public void pay(String outTradeNo, String body, String totalFee, String subject, String notifyUrl, String thirdAppId) {
		Product.out_trade_no = outTradeNo;
		Product.body = body;
		Product.total_fee = totalFee;
		Product.subject = subject;
		Product.notify_url = notifyUrl;
		Product.third_app_id = thirdAppId;

		Intent intent;
		// Only state 2 opens the pay screen directly, with buyer_id set from the stored user name;
		// any other state opens the QR sign-in screen and leaves buyer_id as it was.
		if (StvLIDTool.getLoginState(context) == 2) {
			Product.buyer_id = StvLIDTool.getUserName(context);
			intent = new Intent(context, LenovoPayActivity.class);
		} else {
			intent = new Intent(context, QrcodeLoginActivity.class);
		}
		// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws
		// an AndroidRuntimeException.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
