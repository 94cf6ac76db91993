/*
 * Requests "/coupon/getAll" on the mall host; fillParams is left empty, so this class adds no
 * parameters of its own.
 */
package com.talrizo.core.net.mall.coupon;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.mall.MallBaseRequest;

import java.util.Set;

public class GetCouponsRequest extends MallBaseRequest{

	public GetCouponsRequest(Context context) {
		super(context);
	}

	@Override
	public String getPath() {
		return "/coupon/getAll";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		
	}

}
