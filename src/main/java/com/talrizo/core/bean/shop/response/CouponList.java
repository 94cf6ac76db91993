/*
 * Response body that holds the shop coupons alongside the BaseResponse fields; the list stays null
 * until setCoupons is called.
 */
package com.talrizo.core.bean.shop.response;

import com.talrizo.core.bean.response.BaseResponse;
import com.talrizo.core.bean.shop.ShopCoupon;

import java.util.List;

public class CouponList extends BaseResponse {

	private List<ShopCoupon> coupons;

	public List<ShopCoupon> getCoupons() {
		return coupons;
	}

	public void setCoupons(List<ShopCoupon> coupons) {
		this.coupons = coupons;
	}
	
}
