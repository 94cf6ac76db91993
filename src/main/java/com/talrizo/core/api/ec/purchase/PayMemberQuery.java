/*
 * Requests pay-member info for a user from the ec service, and adds one stk token for each
 * non-empty signature hash of the app.
 */
package com.talrizo.core.api.ec.purchase;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcBaseRequest;
import com.talrizo.core.util.AppHelper;

import java.util.List;
import java.util.Set;

public class PayMemberQuery extends EcBaseRequest {

	long userId;
	
	public PayMemberQuery(Context context, long userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public String getPath() {
        return "/getPayMember";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		putParams(params, "user_id", ""+userId);
		List<String> sh = AppHelper.getSignatureHashes(AppManager.getInstance().getAppContext());
    	// An empty hash list sends no stk at all, and only the user_id goes out.
    	if (sh.size() > 0) {
    		for(String s : sh) {
    			if(s.length()>0) {
    				// one token per signature hash
    				long tk = 0L + Math.abs(s.hashCode()) + Math.abs(s.substring(0, s.length()>>1).hashCode());
    				// The token is the absolute hash of the whole string plus the absolute hash of
    				// its first half, added as longs so the sum of two large ints does not wrap;
    				// for "abcd" that is 2987074 + 3105 = 2990179.
    				params.add(new KeyValue<String, String>("stk", "" + tk));
    			}
    		}
    	}

	}

}
