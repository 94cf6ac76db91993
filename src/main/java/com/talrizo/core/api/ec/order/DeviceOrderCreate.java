/*
 * Asks the ec service to create a device order. It sends only the product, pay way and purchase
 * source fields that are actually set.
 */
package com.talrizo.core.api.ec.order;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;
import com.talrizo.core.data.PurchaseSource;

import java.util.Set;

public class DeviceOrderCreate extends EcPlainBaseRequest {
	PurchaseSource source;
	Integer productId;
	Integer payWay;

	public DeviceOrderCreate(Context context, PurchaseSource source, Integer productId, Integer payWay) {
		super(context);
		this.source = source;
		this.productId = productId;
		this.payWay = payWay;
	}

	@Override
	public String getPath() {
		return "/orderWithDevice";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		// Null boxed fields are skipped rather than sent as the text null.
		if (productId != null) {
			putParams(params, "product_id", "" + productId);
		}
		if (payWay != null) {
			putParams(params, "pay_way", "" + payWay);
		}
		// A from type of 0 sends no source at all, and from_id is added only together with a
		// nonzero from type.
		if (source != null && source.getFromType() != 0) {
			putParams(params, "from", "" + source.getFromType());
			if (source.getFromId() != null) {
				putParams(params, "from_id", "" + source.getFromId());
			}
		}
	}

}
