package com.letv.tvos.intermodal.pay.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

/**
 * Base of the pay dialogs: a dialog without a title bar.
 */
public class PayBaseDialog extends Dialog {

	public PayBaseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView. Subclasses therefore set their
		// content only after super.onCreate, not in the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
