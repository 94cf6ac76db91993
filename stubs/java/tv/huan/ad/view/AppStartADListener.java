// Stand-in for the Huan ad SDK's AppStartADListener (tv.huan.ad.view), which the first commit lacks: callbacks of the app start (welcome) ad view.
package tv.huan.ad.view;

public interface AppStartADListener {

	void onClickButton();

	void onTimeFinish();

	void onLoadFailure();
}
