/*
 * Loads structured trainings by id for the /loadStructuredTrainings path. fillParams repeats the
 * "id" key once per element of the collection.
 */
package com.talrizo.core.net.user.training;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Collection;
import java.util.Set;

public class LoadStructuredTrainingsRequest extends UserBaseRequest{
	Collection<Long> ids;
	
	public LoadStructuredTrainingsRequest(Context context, Collection<Long> ids) {
		super(context);
		this.ids=ids;
	}

	@Override
	public String getPath() {
		return "/loadStructuredTrainings";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		// A null or empty collection sends no id at all; {2, 4} gives id=2 and id=4.
		if(ids!=null){
			for(Long id:ids){
				putParams(parames, "id", ""+id);
			}
		}
	}
}
