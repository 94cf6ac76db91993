/*
 * Requests movements by id through the video service base class, adding one "id" parameter per
 * element of the collection for the /getMovementByIds path.
 */
package com.talrizo.core.net.user.training;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Collection;
import java.util.Set;

public class GetMovementByIdsRequest extends VideoServiceRequest {
	
	Collection<Long> ids;
	
	public GetMovementByIdsRequest(Context context, Collection<Long> ids) {
		super(context);
		this.ids = ids;
	}

	@Override
	public String getPath() {
		return "/getMovementByIds";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames)
	{
		if(ids != null){
			// A null collection yields no parameters; ids {5, 9} produce id=5 and id=9, each
			// formatted by concatenation.
			for(Long id : ids){
				putParams(parames, "id", ""+id);
			}
		}
	}
}
