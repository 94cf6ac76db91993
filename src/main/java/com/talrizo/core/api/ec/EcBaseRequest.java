/*
 * Base for e-commerce requests: it points each subclass at the current server's ec service host,
 * read from server config when the request is built.
 */
package com.talrizo.core.api.ec;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.net.BaseRequest;

public abstract class EcBaseRequest extends BaseRequest {

	public EcBaseRequest(Context context) {
		super(context);
		setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceEc());
	}
}
