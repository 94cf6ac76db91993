// Stand-in for the Huan pay SDK's (huanpay4) cashier web view tv.huan.huanpay4.HuanPayView, which
// no registry serves. A billing stand-in: it opens no cashier and answers unpaid, finishing the
// pay screen with RESULT_CANCELED.
package tv.huan.huanpay4;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import tv.huan.huanpay4.a.b;

public class HuanPayView extends WebView {

	public HuanPayView(Context context) {
		super(context);
	}

	public HuanPayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts paying the order on the activity's screen.
	 */
	public void a(Activity activity, b request) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
