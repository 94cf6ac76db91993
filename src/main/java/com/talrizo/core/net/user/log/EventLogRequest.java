/*
 * Serializes an array of user events to JSON through JsonUtils and sends the result as a single
 * "log" parameter to the /eventLog path.
 */
package com.talrizo.core.net.user.log;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.bean.UserEvent;
import com.talrizo.core.net.user.UserServiceBaseRequest;
import com.talrizo.core.util.JsonUtils;

import java.util.Set;

public class EventLogRequest extends UserServiceBaseRequest{

	private UserEvent[] events;

	public EventLogRequest(Context context,  UserEvent[] events) {
		super(context);
		this.events = events;
	}

	@Override
	public String getPath() {
		return "/eventLog";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> parames)
	{
		// A null array adds no parameter; the ""+ prefix turns a null result from toJson into the
		// text "null".
		if(this.events != null){
			String json = JsonUtils.toJson(events);
			parames.add(new KeyValue<String, String>("log", ""+ json));
		}
	}
		
}
