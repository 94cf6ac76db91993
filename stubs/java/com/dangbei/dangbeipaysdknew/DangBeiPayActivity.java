// Stand-in for Dangbei's pay SDK screen com.dangbei.dangbeipaysdknew.DangBeiPayActivity, which no
// registry serves. A billing stand-in: it answers unpaid, finishing at once with RESULT_CANCELED.
package com.dangbei.dangbeipaysdknew;

import android.app.Activity;
import android.os.Bundle;

public class DangBeiPayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
