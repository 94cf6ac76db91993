// Stand-in for Dangbei's ad SDK (euthenia) OnAdDisplayListener, which no registry serves:
// callbacks of an ad container.
package com.dangbei.euthenia.manager;

public interface OnAdDisplayListener {

	void onDisplaying();

	void onFailed(Throwable cause);

	void onFinished();

	void onClosed();

	void onTerminated();

	void onSkipped();

	void onTriggered();
}
