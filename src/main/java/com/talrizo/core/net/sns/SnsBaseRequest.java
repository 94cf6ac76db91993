/*
 * Abstract base for SNS requests: the constructor sets the host to the current server's SNS
 * address once the parent has been built.
 */
package com.talrizo.core.net.sns;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.net.BaseRequest;

public abstract class SnsBaseRequest extends BaseRequest {
    public SnsBaseRequest(Context context) {
        super(context);
        setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceSns());
    }

}
