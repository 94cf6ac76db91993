// Stand-in for leanback's OnChildSelectedListener (android.support.v17.leanback.widget, which the
// app carries in its own package; leanback-v17 is not served here).
package com.talrizo.core.ui.gridview;

import android.view.View;
import android.view.ViewGroup;

public interface OnChildSelectedListener {

    /**
     * The child at position of parent became the selected one.
     */
    void onChildSelected(ViewGroup parent, View view, int position, long id);
}
