package com.talrizo.core.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of one row of the recycler views of this package.
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    /**
     * A plain subclass, so all classes of this package share one holder type.
     */
    public ViewHolder(View itemView) {
        super(itemView);
    }
}
