/*
 * Sends the "/startup" user-service call. Its only parameters are one "stk" entry for each
 * non-empty signature hash string that AppHelper returns for the app context. Several hashes give
 * several "stk" entries.
 */
package com.talrizo.core.c.g.startup;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.net.user.UserServiceBaseRequest;
import com.talrizo.core.util.AppHelper;

import java.util.List;
import java.util.Set;

public class StartupRequest extends UserServiceBaseRequest {

    public StartupRequest(Context context) {
        super(context);
    }

    @Override
    public String getPath() {
        return "/startup";
    }

    @Override
    protected void fillParams(Set<KeyValue<String, String>> params) {
        List<String> shs = AppHelper.getSignatureHashes(AppManager.getInstance().getAppContext());
        if (shs.size() > 0) {
            for (String sh : shs) {
                // Empty strings are skipped and add nothing.
                if (sh.length() > 0) {
                    // token built from the hash codes of the whole string and its first half
                    long stk = 0L;
                    stk += Math.abs(sh.hashCode());
                    // Example: for a 5-character string, 5>>1 is 2, so the first two characters
                    // are hashed. The two absolute hash values are added in a long, so their sum
                    // cannot overflow int.
                    stk += Math.abs(sh.substring(0, sh.length() >> 1).hashCode());
                    params.add(new KeyValue<String, String>("stk", "" + stk));
                }
            }
        }
    }
}
