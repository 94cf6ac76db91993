/*
 * Builds a query for products linked to program ids. The stored collection is expanded into
 * repeated program_id parameters.
 */
package com.talrizo.core.product.query;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcBaseRequest;

import java.util.Collection;
import java.util.Set;

public class ProductsByProgramIdsQuery extends EcBaseRequest {

	Collection<Integer> programIds;

	public ProductsByProgramIdsQuery(Context context, Collection<Integer> programIds) {
		super(context);
		this.programIds = programIds;
	}

	@Override
	public String getPath() {
		return "/getProductByProgramIds";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> set) {
		if (this.programIds != null) {
			// One pair per element, so program ids 12 and 15 give program_id=12 and program_id=15,
			// while a null or empty collection sends no program_id at all.
			for (Integer programId : this.programIds) {
				this.putParams(set, "program_id", "" + programId);
			}
		}
	}

}
