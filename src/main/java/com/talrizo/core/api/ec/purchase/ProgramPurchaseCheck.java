/*
 * Asks the ec service whether a program has been purchased. It sends the program id, an is_tv flag
 * on TV builds, and one stk token per non-empty signature hash of the app.
 */
package com.talrizo.core.api.ec.purchase;

import android.content.Context;

import com.talrizo.core.app.AppManager;
import com.talrizo.core.bean.KeyValue;
import com.talrizo.core.api.ec.EcPlainBaseRequest;
import com.talrizo.core.util.AppHelper;

import java.util.List;
import java.util.Set;

public class ProgramPurchaseCheck extends EcPlainBaseRequest {

	int programId;
	
	public ProgramPurchaseCheck(Context context, int programId) {
		super(context);
		this.programId = programId;
	}

	@Override
	public String getPath() {
        return "/checkProgramPurchase";
	}

	@Override
	protected void fillParams(Set<KeyValue<String, String>> params) {
		putParams(params, "id", ""+programId);
		// On a non-TV app, is_tv is left out entirely rather than sent as 0.
		if (AppManager.getInstance().isTvApp()) {
			putParams(params, "is_tv", "1");
		}
		List<String> sh = AppHelper.getSignatureHashes(AppManager.getInstance().getAppContext());
    	if (sh.size() > 0) {
    		for(String s : sh) {
    			if(s.length()>0) {
    				// one token per signature hash
    				long tk = 0L + Math.abs(s.hashCode()) + Math.abs(s.substring(0, s.length()>>1).hashCode());
    				// The same token as the other purchase checks: the whole-string hash plus the
    				// first-half hash. An odd length rounds the half down, so "abc" uses "a".
    				params.add(new KeyValue<String, String>("stk", "" + tk));
    			}
    		}
    	}

	}

}
