/*
 * Sends a /loadUserTrainingHistories request whose parameters are one "id" entry per element of
 * the given collection. It builds on UserBaseRequest rather than the service base class that the
 * account requests use.
 */
package com.talrizo.core.net.user.history;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Collection;
import java.util.Set;

/**
 * Asks for training histories (finished trainings) by their ids.
 */
public class LoadUserTrainingHistoriesRequest extends UserBaseRequest{
	Collection<Long> userIds;
	
	public LoadUserTrainingHistoriesRequest(Context context, Collection<Long> userIds) {
		super(context);
		this.userIds = userIds;
	}

	@Override
	public String getPath() {
		return "/loadUserTrainingHistories";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames) {
		if(userIds != null)
		{
			// Each id becomes its own id pair, so {3, 7} gives id=3 and id=7. A null collection
			// adds nothing, and a null element would be sent as the text "null" by the
			// concatenation.
			for(Long userId : userIds)
			{
				putParams(parames, "id", ""+userId);
			}
		}
	}
}
