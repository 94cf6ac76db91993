/*
 * Base class that points every subclass at the currently selected server's service host.
 */
package com.talrizo.core.request2;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;

/**
 * 服务接口调用请求基础类
 */
public abstract class BaseRequest extends com.talrizo.core.net.BaseRequest {

	public BaseRequest(Context context) {
		super(context);
		// The host is read once, when the request is constructed.
		this.setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceInfo());
	}

}
