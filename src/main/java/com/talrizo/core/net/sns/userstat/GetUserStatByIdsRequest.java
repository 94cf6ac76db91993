/*
 * Requests SNS user statistics for "/getUserStatByIds", turning each long in the caller's
 * collection into its own "id" parameter.
 */
package com.talrizo.core.net.sns.userstat;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;

import java.util.Collection;
import java.util.Set;

public class GetUserStatByIdsRequest extends SnsBaseRequest {
    private Collection<Long> ids;

    public GetUserStatByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getUserStatByIds";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // A null collection sends no ids; a null element is sent as the text "null", because "" +
        // id does not throw.
        if (ids != null) {
            for (Long id : ids) {
                KeyValue kv = new KeyValue("id", "" + id);
                params.add(kv);
            }
        }
    }
}
