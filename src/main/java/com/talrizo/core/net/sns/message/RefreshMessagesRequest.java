/*
 * Pulls messages from the SNS service through "/refreshMessages". The request carries a page size,
 * zero or more type filters and an optional lower id bound. It also adds values derived from the
 * app's signature hashes, which are fetched through the application context held by AppManager.
 */
package com.talrizo.core.net.sns.message;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.sns.SnsBaseRequest;
import com.talrizo.core.util.AppHelper;

import java.util.List;
import java.util.Set;

public class RefreshMessagesRequest extends SnsBaseRequest {

    private int[] types;
    private int pageSize;
    private Long minId;

    public RefreshMessagesRequest(Context context, int pageSize, int[] types, Long minId) {
        super(context);
        this.pageSize = pageSize;
        this.types = types;
        this.minId = minId;
    }

    @Override
    public String getPath() {
        return "/refreshMessages";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        // The page size is a primitive, so it is always sent, even as 0.
        KeyValue kv = new KeyValue("page_size", "" + pageSize);
        params.add(kv);
        // A null types array sends no "type" filter; each entry adds its own pair, so {1, 4} gives
        // type=1 and type=4.
        if (types != null) {
            for (int type : types) {
                putParams(params, "type", "" + type);
            }
        }
        if (minId != null) {
            putParams(params, "minId", "" + minId);
        }

        // one "stk" checksum per signature hash of the app
        List<String> sh = AppHelper.getSignatureHashes(AppManager.getInstance().getAppContext());
        // Empty hash strings are skipped. For "abcdefg", v adds the absolute hashCode of the whole
        // string to that of its first 3 characters (7 >> 1); the long cast makes the sum 64-bit,
        // so it does not wrap.
        if (sh.size() > 0) {
            for (String s : sh) {
                if ((s.length() > 0)) {
                    long v = 0L;
                    v += (long) Math.abs(s.hashCode()) + Math.abs(
                            s.substring(0, s.length() >> 1).hashCode());
                    KeyValue kvStk = new KeyValue("stk", "" + v);
                    params.add(kvStk);
                }
            }
        }
    }
}
