/*
 * Shows a login prompt in front of a payment. The login button dismisses the dialog and hands off
 * to LoginSdk with this dialog as the callback. A successful login then creates an order through
 * CreateOrderHelper, using the parameter and listener captured at construction. Choosing back, or
 * any login failure, is passed to the pay listener as a payment failure.
 */
package com.letv.tvos.intermodal.pay.login;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.letv.core.log.Logger;
import com.letv.tvos.intermodal.R;
import com.letv.tvos.intermodal.login.LoginSdk;
import com.letv.tvos.intermodal.login.listener.LeLoginCallback;
import com.letv.tvos.intermodal.login.model.UserInfo;
import com.letv.tvos.intermodal.pay.CreateOrderHelper;
import com.letv.tvos.intermodal.pay.http.parameter.BaseOrderParameter;
import com.letv.tvos.intermodal.pay.http.parameter.CpCreateOrderParameter;
import com.letv.tvos.intermodal.pay.http.parameter.LetvCreateOrderParameter;
import com.letv.tvos.intermodal.pay.listener.OnLePayListener;

public class LoginDialog extends PayBaseDialog implements View.OnClickListener,
		LeLoginCallback {

	private static final Logger LOG = new Logger("LoginDialog ");

	private OnLePayListener payListener;
	private BaseOrderParameter orderParameter;

	private LoginDialog(Context context, BaseOrderParameter orderParameter,
			OnLePayListener payListener) {
		super(context);
		this.orderParameter = orderParameter;
		this.payListener = payListener;
	}

	/**
	 * must not param a Application !
	 * 
	 * @param context
	 * @param orderParameter
	 * @param payListener
	 * @return
	 */
	public static Dialog showLoginDialog(Context context,
			BaseOrderParameter orderParameter, OnLePayListener payListener) {

		LoginDialog dialog = null;
		// A null context or an Application context makes this return null; if show throws, the
		// dialog that was created is still returned.
		if (context != null) {
			if (context instanceof Application) {
				LOG.log("context must not be an Application !");
			} else {
				dialog = new LoginDialog(context, orderParameter, payListener);
				try {
					dialog.show();
				} catch (Exception e) {
					LOG.log("dialog show exception !");
					e.printStackTrace();
				}
			}
		}
		return dialog;

	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.login) {
			// The dialog is dismissed before login starts but stays the callback, so its stored
			// listener and order parameter are still used afterwards.
			dismiss();
			LoginSdk.getInstance().login(getContext(), this);
		} else if (v.getId() == R.id.back) {
			dismiss();
			// Back reuses the failure path, so the pay listener receives code 10000 and this fixed
			// message as a payment failure.
			onLeLoginFailure(10000, "取消登录");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.le_dialog_login);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onLeLoginFailure(int paramInt, String paramString) {
		if (payListener != null) {
			payListener.onLePayFailure(paramInt, paramString);
		}
	}

	@Override
	public void onLeLoginSuccess(UserInfo paramUserInfo) {

		// With a null order parameter a successful login does nothing further and the pay listener
		// is never called.
		if (orderParameter != null) {
			if (orderParameter instanceof CpCreateOrderParameter) {
				CreateOrderHelper.getInstance().createOrder(getContext(),
						(CpCreateOrderParameter) orderParameter, payListener);
			} else {
				CreateOrderHelper.getInstance().createOrder(getContext(),
						(LetvCreateOrderParameter) orderParameter,
						payListener);
			}
		}

	}
}
