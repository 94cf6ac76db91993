// Stand-in for the Huan ad SDK's AdCornerView (corner ad), which the first commit lacks. An ad
// stand-in: it shows no ad, so loading reports a failure.
package tv.huan.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdCornerView extends FrameLayout {

	private CornerADListener listener;

	public AdCornerView(String ua, String lid, String app, String c1, String c2, String ct, String adt, String mn,
			Context context, int width, int height, boolean fullScreen) {
		super(context);
	}

	public void setCornerViewListener(CornerADListener listener) {
		this.listener = listener;
	}

	public void startLoad(String ua, String lid, String app, String c1, String c2, String ct, String adt, String mn) {
		if (listener != null) {
			listener.onLoadFailure();
		}
	}
}
