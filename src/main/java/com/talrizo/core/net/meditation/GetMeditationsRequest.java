/*
 * Request for "/getMeditations" through VideoServiceRequest, carrying an optional meditation id
 * given to the constructor.
 */
package com.talrizo.core.net.meditation;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Set;

public class GetMeditationsRequest extends VideoServiceRequest {

    private String meditationId;

    public GetMeditationsRequest(Context context, String meditationId) {
        super(context);
        this.meditationId = meditationId;
    }

    @Override
    public String getPath() {
        return "/getMeditations";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // A null id leaves the "id" key out entirely rather than sending the text "null"; any
        // other string is passed through unchanged.
        if (meditationId != null) {
            putParams(params, "id", "" + meditationId);
        }
    }
}
