/*
 * Abstract SNS base whose constructor, after the parent constructor, sets the host from the
 * current server.
 */
package com.talrizo.core.net.sns;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.net.BaseRequest;

/**
 * sns服务的基类
 *
 */
public abstract class SnsServiceBaseRequest extends BaseRequest {
	/**
	 * Same SNS host as SnsBaseRequest.
	 */
	public SnsServiceBaseRequest(Context context) {
		super(context);
		// The address is read once, here, so a request built before the current server changes
		// keeps the older host.
		setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceSns());
	}
}
