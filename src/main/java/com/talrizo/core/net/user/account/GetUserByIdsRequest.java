/*
 * Fetches users by id through "/getUserByIds", with one "id" pair per long in the collection.
 */
package com.talrizo.core.net.user.account;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserBaseRequest;

import java.util.Collection;
import java.util.Set;

public class GetUserByIdsRequest extends UserBaseRequest {
    private Collection<Long> ids;

    public GetUserByIdsRequest(Context context, Collection<Long> ids) {
        super(context);
        this.ids = ids;
    }

    @Override
    public String getPath() {
        return "/getUserByIds";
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
