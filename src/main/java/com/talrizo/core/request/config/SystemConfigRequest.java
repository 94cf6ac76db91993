/*
 * Requests system configuration with no parameters. Extending request2.BaseRequest means the host
 * is taken from the current server when the request is constructed.
 */
package com.talrizo.core.request.config;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.request2.BaseRequest;

import java.util.Set;

public class SystemConfigRequest extends BaseRequest {

    public SystemConfigRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/systemConfig";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
    }



}
