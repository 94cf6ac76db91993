/*
 * Fetches feed entries from the SNS service for "/getFeedByIds", one "id" parameter per long in
 * the caller's collection.
 */
package com.talrizo.core.net.sns.feed;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;

import java.util.Collection;
import java.util.Set;

public class GetFeedByIdsRequest extends SnsBaseRequest {
    Collection<Long> ids;

    public GetFeedByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getFeedByIds";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // A null collection sends nothing; a null element is not skipped, because "" + id turns it
        // into the text "null".
        if (ids != null) {
            for (Long id : ids) {
                putParams(params, "id", "" + id);
            }
        }
    }
}
