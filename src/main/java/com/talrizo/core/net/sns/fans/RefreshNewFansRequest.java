/*
 * Asks the SNS service for "/refreshNewFans", always as a single page.
 */
package com.talrizo.core.net.sns.fans;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;

import java.util.Set;

public class RefreshNewFansRequest
        extends SnsBaseRequest {

    public RefreshNewFansRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/refreshNewFans";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The page size is fixed at 500, so callers cannot ask for a smaller or larger page.
        putParams(params, "page_size", "500");
    }
}
