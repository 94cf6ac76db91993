/*
 * Requests SNS statistics for several programs at once through "/getProgramStats", sending one
 * "id" parameter for each integer in the collection.
 */
package com.talrizo.core.net.sns.program;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;

import java.util.Collection;
import java.util.Set;

public class GetProgramStatsRequest extends SnsBaseRequest {

    private Collection<Integer> ids;

    public GetProgramStatsRequest(Context context, Collection<Integer> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getProgramStats";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        if (ids != null) {
            // A null collection sends nothing; each Integer is unboxed to int here, so a null
            // element throws NullPointerException.
            for (int id : ids) {
                KeyValue kv = new KeyValue("id", "" + id);
                params.add(kv);
            }
        }
    }
}
