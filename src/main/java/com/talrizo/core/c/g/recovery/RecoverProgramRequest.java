/*
 * Calls the user-service endpoint "/recoverProgram" with no parameters of its own. The path is the
 * request's only distinguishing detail.
 */
package com.talrizo.core.c.g.recovery;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;

import java.util.Set;

public class RecoverProgramRequest extends UserServiceBaseRequest {

    public RecoverProgramRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/recoverProgram";

    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
    }
}
