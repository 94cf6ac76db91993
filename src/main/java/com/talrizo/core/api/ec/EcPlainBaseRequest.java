/*
 * Sets the same ec service host as EcBaseRequest, at construction, for the requests that extend
 * this type instead.
 */
package com.talrizo.core.api.ec;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.net.BaseRequest;

public abstract class EcPlainBaseRequest extends BaseRequest {

	public EcPlainBaseRequest(Context context) {
		super(context);
		setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceEc());
	}
}
