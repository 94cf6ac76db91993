/*
 * Builds a product-list query for one category. It extends EcBaseRequest, and fillParams sends the
 * category id as category_id for the path named by getPath.
 */
package com.talrizo.core.product.query;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcBaseRequest;

import java.util.Set;

public class ProductListQuery extends EcBaseRequest {

	long categoryId;

	public ProductListQuery(Context context, long categoryId) {
		super(context);
		this.categoryId = categoryId;
	}

	@Override
	public String getPath() {
		return "/listProducts";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> set) {
		this.putParams(set, "category_id", "" + categoryId);
	}

}
