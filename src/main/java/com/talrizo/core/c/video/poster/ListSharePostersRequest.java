/*
 * Lists share posters from the video service's "/listSharePosters". Every call sends the same
 * fixed parameter, "if"="1", and no other value changes between calls.
 */
package com.talrizo.core.c.video.poster;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Set;

public class ListSharePostersRequest extends VideoServiceRequest {

    public ListSharePostersRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/listSharePosters";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        putParams(params, "if", "1");
    }
}
