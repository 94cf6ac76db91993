/*
 * Sends a single value to the web-log endpoint. The constructor stores the value, and fillParams
 * adds it under the key "key".
 */
package com.talrizo.core.request2;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;

import java.util.Set;

public class WebLogRequest extends BaseRequest {

    private String value;

    public WebLogRequest(Context context, String value) {
        super(context);
        this.value = value;
    }

    @Override
    public String getPath() {
        return "/webLog";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        // This adds the pair straight into the set instead of going through putParams.
        set.add(new KeyValue<String, String>("key", "" + value));
    }

}
