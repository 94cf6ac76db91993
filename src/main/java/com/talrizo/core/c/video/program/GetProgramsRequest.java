/*
 * Lists programs from the video service's "/getPrograms". It asks for status 1 and status 2 on
 * every call and adds fee=1 when only paid programs are wanted. Like StartupRequest, it also adds
 * an "stk" entry for each non-empty signature hash string of the app.
 */
package com.talrizo.core.c.video.program;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.c.video.VideoServiceRequest;
import com.talrizo.core.util.AppHelper;

import java.util.List;
import java.util.Set;

public class GetProgramsRequest extends VideoServiceRequest {

    private boolean feeOnly;

    public GetProgramsRequest(Context context, boolean feeOnly) {
        super(context);
        this.feeOnly = feeOnly;
    }

    @Override
    public String getPath() {
        return "/getPrograms";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        if (feeOnly) {
            putParams(params, "fee", "1");
        }
        // A single call passes both status pairs, so the two status values go out together.
        putParams(params, "status", "1", "status", "2");

        List<String> shs = AppHelper.getSignatureHashes(AppManager.getInstance().getAppContext());
        if (shs.size() > 0) {
            for (String sh : shs) {
                // Strings that are empty are skipped and add no "stk".
                if (sh.length() > 0) {
                    // token built from the hash codes of the whole string and its first half
                    long stk = 0L;
                    stk += Math.abs(sh.hashCode());
                    // Example: for a 6-character string, 6>>1 is 3, so the first three characters
                    // are hashed. The two absolute hash values are summed in a long, so the sum
                    // cannot overflow.
                    stk += Math.abs(sh.substring(0, sh.length() >> 1).hashCode());
                    params.add(new KeyValue<String, String>("stk", "" + stk));
                }
            }
        }
    }
}
