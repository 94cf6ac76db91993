/*
 * Fetches programs by id from the video service's "/getProgramByIds". It sends one "id" entry for
 * each element of the collection, and a null collection sends no ids.
 */
package com.talrizo.core.c.video.program;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;

import java.util.Collection;
import java.util.Set;

public class GetProgramByIdsRequest extends VideoServiceRequest {

    private Collection<Integer> ids;

    public GetProgramByIdsRequest(Context context, Collection<Integer> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getProgramByIds";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        if (ids != null) {
            // Each element is unboxed to int, so the collection must not hold null elements.
            // Entries follow the collection's iteration order.
            for (int id : ids) {
                params.add(new KeyValue<String, String>("id", "" + id));
            }
        }

    }

}
