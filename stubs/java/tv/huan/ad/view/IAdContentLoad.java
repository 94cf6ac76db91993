// Stand-in for the Huan ad SDK's IAdContentLoad (tv.huan.ad.view), which the first commit lacks: callbacks of an ad image load.
package tv.huan.ad.view;

public interface IAdContentLoad {

	void loadSuccess();

	void loadFailed();
}
