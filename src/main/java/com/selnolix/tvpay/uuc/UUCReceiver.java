/*
 * Broadcast receiver that holds a UUCProxy given through setUUCProxy; its onReceive does nothing
 * with any intent it gets.
 */
package com.selnolix.tvpay.uuc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UUCReceiver extends BroadcastReceiver {
	private static final int STATE_LOGIN = 1;
	private static final int STATE_LOGOUT = 2;
	private static final int INFO_MODIFIED = 3;
    private UUCProxy uucProxy;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public void setUUCProxy(UUCProxy proxy) {
		uucProxy = proxy;
	}
}
