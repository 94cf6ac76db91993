/*
 * Requests "/listMeditationPlans" through VideoServiceRequest; fillParams is empty, so the
 * constructor's context is its only input and the class adds no parameters.
 */
package com.talrizo.core.net.meditation;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Set;

public class ListMeditationPlansRequest extends VideoServiceRequest {

    public ListMeditationPlansRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/listMeditationPlans";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
    }
}
