package com.letv.tvos.intermodal.pay.http.parameter;

/**
 * An order for a product LeTV sells, named by its sku.
 */
public class LetvCreateOrderParameter extends BaseOrderParameter {
	private static final long serialVersionUID = 1L;

	/**
	 * sku is the only order data this kind carries.
	 */
	private final String sku;

	public LetvCreateOrderParameter(String sku) {
		this.sku = sku;
	}
}
