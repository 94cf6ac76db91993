package com.talrizo.core.request;

import android.content.Context;

import com.talrizo.core.net.BaseRequest;

/**
 * Base of requests whose answer is not the app's JSON response; the token check of the
 * interceptor skips them.
 */
public abstract class ParamRequest extends BaseRequest {

	/**
	 * Adds nothing to BaseRequest; the type itself is what marks these requests.
	 */
	public ParamRequest(Context context) {
		super(context);
	}
}
