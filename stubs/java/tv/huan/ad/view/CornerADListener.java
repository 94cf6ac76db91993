// Stand-in for the Huan ad SDK's CornerADListener (tv.huan.ad.view), which the first commit lacks: callbacks of the corner ad view.
package tv.huan.ad.view;

public interface CornerADListener {

	void onLoadFailure();
}
