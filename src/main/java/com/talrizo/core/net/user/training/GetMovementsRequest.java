/*
 * Sends a /getMovements request on the video service base class with a single gender parameter,
 * written as the decimal text of the int.
 */
package com.talrizo.core.net.user.training;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Set;

public class GetMovementsRequest extends VideoServiceRequest {
	
	int gender;
	
	public GetMovementsRequest(Context context, int gender) {
		super(context);
		this.gender = gender;
	}

	@Override
	public String getPath() {
		return "/getMovements";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames)
	{
		// Being a primitive int, gender is always sent and has no unset state; e.g. 1 becomes "1".
		putParams(parames, "gender", ""+gender);
	}
}
