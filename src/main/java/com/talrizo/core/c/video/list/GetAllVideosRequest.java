/*
 * Fetches the full video list from the video service's "/getAllVideos". fillParams adds no
 * parameters, so only the base request's defaults are sent.
 */
package com.talrizo.core.c.video.list;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Set;

public class GetAllVideosRequest extends VideoServiceRequest {

    public GetAllVideosRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/getAllVideos";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {

    }

}
