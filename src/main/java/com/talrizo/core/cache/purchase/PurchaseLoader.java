package com.talrizo.core.cache.purchase;

import android.content.Context;

import com.talrizo.core.cache.StartupComponent;

/**
 * Loads the purchases made on this device (its device orders, see PurchaseManager.loadOrders)
 * once, when the purchase manager starts.
 */
public class PurchaseLoader extends StartupComponent {

	private static final PurchaseLoader instance = new PurchaseLoader();

	public static PurchaseLoader getInstance() {
		return instance;
	}

	@Override
	protected void onInit(Context context) {
		// Passes no callback, so nothing here waits for or reacts to the loaded orders.
		PurchaseManager.getInstance().loadOrders(context, null);
	}
}
