// Stand-in for the Huan ad SDK's AdView (banner ad), which the first commit lacks. An ad stand-in:
// it shows no ad, so loading reports a failure.
package tv.huan.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private ViewListener listener;

	public AdView(String ua, String lid, String app, String c1, String c2, String ct, String adt, String mn,
			Context context, int width, int height) {
		super(context);
	}

	public void setViewListener(ViewListener listener) {
		this.listener = listener;
	}

	public void startLoad(String ua, String lid, String app, String c1, String c2, String ct, String adt, String mn) {
		if (listener != null) {
			listener.onLoadFailure();
		}
	}
}
