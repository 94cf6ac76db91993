/*
 * An HttpResponse2 subtype whose isOk check always answers true, whatever it holds.
 */
package com.talrizo.core.api;

import com.talrizo.core.net.HttpResponse2;

public class EnabledOption extends HttpResponse2 {

	@Override
	public boolean isOk() {
		return true;
	}

}
