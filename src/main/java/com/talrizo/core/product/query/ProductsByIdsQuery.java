/*
 * Builds a query for products by their ids. The constructor keeps the collection, and fillParams
 * adds one pair per element.
 */
package com.talrizo.core.product.query;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcBaseRequest;

import java.util.Collection;
import java.util.Set;

public class ProductsByIdsQuery extends EcBaseRequest {

	Collection<Long> ids;

	public ProductsByIdsQuery(Context context, Collection<Long> ids) {
		super(context);
		this.ids = ids;
	}

	@Override
	public String getPath() {
		return "/getProductByIds";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> set) {
		if (this.ids != null) {
			// Each id becomes its own "id" pair, so ids 3 and 7 give id=3 and id=7, and a null
			// collection adds none.
			for (Long id : this.ids) {
				this.putParams(set, "id", "" + id);
			}
		}
	}

}
