/*
 * Requests recommendations for the TV exit screen, keyed by VIP status and an optional position.
 * The constructor stores both, and fillParams always sends vip and sends pos only when a position
 * was given.
 */
package com.talrizo.core.request.config;

import android.content.Context;

import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.request2.BaseRequest;

import java.util.Set;

public class TvExitRecommendsRequest extends BaseRequest {

    boolean vip;

    public TvExitRecommendsRequest(Context context, boolean vip, Integer position) {
        super(context);
        this.vip = vip;
        this.position = position;
    }

    Integer position;

    @Override
    public String getPath() {
        return "/listRecommends4TvExit";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> set) {
        // The flag is always sent as "1" or "0", never omitted.
        if (vip) {
            this.putParams(set, "vip", "1");
        } else {
            this.putParams(set, "vip", "0");
        }
        // For a position of 2 this adds pos=2, and a null position adds nothing.
        if (this.position != null) {
            this.putParams(set, "pos", this.position + "");
        }
    }

}
