package com.talrizo.core.bean.shop;

import com.talrizo.core.bean.BaseBean;

import java.util.List;

/**
 * A shop item and its SKUs.
 */
public class ShopItem extends BaseBean {

	private List<ShopSku> skus;

	public List<ShopSku> getSkus() {
		return skus;
	}

	public void setSkus(List<ShopSku> skus) {
		this.skus = skus;
	}

}
