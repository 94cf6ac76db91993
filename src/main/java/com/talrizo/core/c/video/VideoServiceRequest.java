/*
 * Base for requests to the video service. The constructor sets the host to the current server's
 * video-service address, read once when each request is created.
 */
package com.talrizo.core.c.video;

import android.content.Context;

import com.talrizo.core.cache.server.ServerConfigManager;
import com.talrizo.core.net.BaseRequest;

public abstract class VideoServiceRequest extends BaseRequest {

    public VideoServiceRequest(Context context) {
        super(context);
        // A request built before the current server changes keeps the host that was current at
        // construction.
        setHost(ServerConfigManager.getInstance().getCurrentServer().getServiceVideo());
    }

}
