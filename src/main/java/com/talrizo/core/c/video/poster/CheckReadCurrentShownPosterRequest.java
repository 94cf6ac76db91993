/*
 * Calls "/checkReadCurrentShownPoster" on the video service. It has no parameters, so the result
 * depends only on what the base request sends.
 */
package com.talrizo.core.c.video.poster;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Set;

public class CheckReadCurrentShownPosterRequest extends VideoServiceRequest {

    public CheckReadCurrentShownPosterRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/checkReadCurrentShownPoster";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
    }
}
