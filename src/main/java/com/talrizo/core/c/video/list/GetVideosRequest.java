/*
 * Fetches specific videos from "/getVideos" on the video service. It sends each id from the list
 * as its own "id" entry, and the constructor also sets the request code.
 */
package com.talrizo.core.c.video.list;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.List;
import java.util.Set;

public class GetVideosRequest extends VideoServiceRequest {

    private List<Integer> videoIds;

    public GetVideosRequest(Context context, List<Integer> videoIds) {
        super(context);
        this.videoIds = videoIds;
        this.setCode(2);
    }

    @Override
    public String getPath() {
        return "/getVideos";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // Entries follow list order, so [3, 8] gives id=3 and id=8. An empty list sends no id at
        // all.
        for (Integer id : videoIds) {
            params.add(new KeyValue<String, String>("id", "" + id));
        }
    }

}
