/*
 * Base for advert requests: it points each subclass at the current server's advert service host,
 * read from server config when the request is built.
 */
package com.talrizo.core.api.advert;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.net.BaseRequest;

public abstract class AdvertRequest extends BaseRequest {
	public AdvertRequest(Context context) {
		super(context);
		setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceAdv());
	}
}
