/*
 * Fetches SNS topics by id through "/getTopicByIds", one "id" parameter per long in the
 * collection.
 */
package com.talrizo.core.net.sns.topic;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;

import java.util.Collection;
import java.util.Set;

public class GetTopicByIdsRequest extends SnsBaseRequest {
    private Collection<Long> ids;

    public GetTopicByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getTopicByIds";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // A null collection sends nothing; id.toString() throws NullPointerException for a null
        // element, where "" + id would have sent "null".
        if (ids != null) {
            for (Long id : ids) {
                putParams(params, "id", id.toString());
            }
        }
    }
}
