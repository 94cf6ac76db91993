/*
 * Requests "/listRecommends" for a position chosen by the caller.
 */
package com.talrizo.core.net.recommend;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.request2.BaseRequest;

import java.util.Set;

public class ListRecommendsRequest extends BaseRequest {

    int pos = 0;

    public ListRecommendsRequest(Context context, int pos) {
        super(context);
        this.pos = pos;
    }

    @Override
    public String getPath() {
        return "/listRecommends";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The position is always sent in decimal, even when it is 0, the field's default.
        putParams(params, "pos", "" + pos);
    }
}
