// Stand-in for the Huan ad SDK's AdWelcomeView (app start ad), which the first commit lacks. An ad
// stand-in: it shows no ad and loads nothing.
package tv.huan.ad.view;

import android.content.Context;
import android.widget.FrameLayout;

public class AdWelcomeView extends FrameLayout {

	private AppStartADListener listener;

	public AdWelcomeView(String ua, String lid, String app, String c1, String c2, String ct, String adt, String mn,
			Context context, int width, int height, String adType, String[] srcFiles, boolean fullScreen) {
		super(context);
	}

	/**
	 * Would refresh the material from the ad server; the stand-in has no ad to load.
	 */
	public void startLoad(String ua, String lid, String app, String c1, String c2, String ct, String adt, String mn) {
		if (listener != null) {
			listener.onLoadFailure();
		}
	}

	public void setAppStartADListener(AppStartADListener listener) {
		this.listener = listener;
	}
}
