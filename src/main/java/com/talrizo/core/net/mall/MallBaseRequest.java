/*
 * Abstract base for mall-service requests: after the parent constructor runs, it sets the host to
 * the mall address of whichever server is current then.
 */
package com.talrizo.core.net.mall;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.net.BaseRequest;

public abstract class MallBaseRequest extends BaseRequest {
    public MallBaseRequest(Context context) {
        super(context);
        setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceMall());
    }
}
