/*
 * Builds a request for the "/getInfoByIds" path that sends one "id" parameter per integer in the
 * caller's collection, and sets no host of its own.
 */
package com.talrizo.core.net.info;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.request2.BaseRequest;

import java.util.Collection;
import java.util.Set;

public class GetInfoByIdsRequest extends BaseRequest {
    Collection<Integer> ids;

    public GetInfoByIdsRequest(Context context, Collection<Integer> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getInfoByIds";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // A null collection sends no ids; otherwise each element becomes its own "id" pair, so ids
        // 3 and 7 give id=3 and id=7.
        if (ids != null) {
            for (Integer id : ids) {
                KeyValue kv = new KeyValue("id", "" + id);
                params.add(kv);
            }
        }
    }
}
