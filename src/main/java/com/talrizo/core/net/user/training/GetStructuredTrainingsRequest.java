/*
 * Builds a /getStructuredTrainings request for one user id on UserBaseRequest, with an optional
 * org flag.
 */
package com.talrizo.core.net.user.training;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Set;

public class GetStructuredTrainingsRequest extends UserBaseRequest{
	private long userId;
	private boolean withOrg;
	
	public GetStructuredTrainingsRequest(Context context, long userId, boolean withOrg) {
		super(context);
		this.userId=userId;
		this.withOrg=withOrg;
	}

	@Override
	public String getPath() {
		return "/getStructuredTrainings";
	}
	
	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames)
	{
		// user_id is always sent as decimal text, e.g. 1001 gives "1001"; org is sent as "1" only
		// when withOrg is true and omitted otherwise.
		putParams(parames, "user_id", ""+userId);
		if(withOrg){
			putParams(parames, "org", "1");
		}
	}
}
