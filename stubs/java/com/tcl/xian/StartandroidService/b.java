// Stand-in for TCL's device-info helper com.tcl.xian.StartandroidService.b (TCL TV system
// service), which no registry serves. A device stand-in: this is not a TCL TV, so it knows no
// device data and every field reads null.
package com.tcl.xian.StartandroidService;

import android.content.ContentResolver;

public class b {

	/** device number */
	public String a(ContentResolver resolver) {
		return null;
	}

	/** device model */
	public String b(ContentResolver resolver) {
		return null;
	}

	/** activation key */
	public String c(ContentResolver resolver) {
		return null;
	}

	/** device token */
	public String d(ContentResolver resolver) {
		return null;
	}

	/** user token */
	public String e(ContentResolver resolver) {
		return null;
	}

	/** huan id */
	public String f(ContentResolver resolver) {
		return null;
	}
}
