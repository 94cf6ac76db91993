// Stand-in for the Huan ad SDK's ViewListener (tv.huan.ad.view), which the first commit lacks: callbacks of the banner ad view.
package tv.huan.ad.view;

public interface ViewListener {

	void onLoadFailure();
}
