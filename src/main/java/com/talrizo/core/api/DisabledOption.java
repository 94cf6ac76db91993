/*
 * An HttpResponse2 subtype whose isOk check always answers false, whatever it holds.
 */
package com.talrizo.core.api;

import com.talrizo.core.net.HttpResponse2;

public class DisabledOption extends HttpResponse2 {

	@Override
	public boolean isOk() {
		return false;
	}

}
