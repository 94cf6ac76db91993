package com.talrizo.core.net.sns;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.request.FormRequest;

/**
 * sns服务的基类
 *
 */
public abstract class SnsServiceBaseRequest extends FormRequest {
	/**
	 * Same SNS host as SnsBaseRequest, but built on FormRequest instead.
	 */
	public SnsServiceBaseRequest(Context context) {
		super(context);
		setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceSns());
	}
}
