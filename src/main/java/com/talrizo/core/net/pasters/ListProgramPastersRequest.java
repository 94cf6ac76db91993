/*
 * Requests "/listProgramPasters" with no parameters of its own, relying on its BaseRequest parent
 * for everything else.
 */
package com.talrizo.core.net.pasters;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.request2.BaseRequest;

import java.util.Set;

public class ListProgramPastersRequest
        extends BaseRequest {
    public ListProgramPastersRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/listProgramPasters";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
    }
}
