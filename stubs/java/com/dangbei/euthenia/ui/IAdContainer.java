// Stand-in for Dangbei's ad SDK (euthenia) IAdContainer, which no registry serves: an ad slot that
// opens and reports to its listener.
package com.dangbei.euthenia.ui;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {

	void setOnAdDisplayListener(OnAdDisplayListener listener);

	void open();
}
