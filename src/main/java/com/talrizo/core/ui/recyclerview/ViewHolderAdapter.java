package com.talrizo.core.ui.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Adapter of the recycler views of this package, with items by position and the row click
 * listeners that HeaderFooterAdapter sets on each bound row.
 */
public abstract class ViewHolderAdapter extends RecyclerView.Adapter {

    OnItemClickListener itemClickListener;
    OnItemLongClickListener itemLongClickListener;

    public abstract int getCount();

    public abstract Object getItem(int position);

    /**
     * Subclasses give the count through getCount; RecyclerView reads it here.
     */
    @Override
    public int getItemCount() {
        return getCount();
    }

    /**
     * Called by RecyclerViewImpl when the data of the list has changed.
     */
    public void onDataChanged() {
    }

    public interface OnItemClickListener {
        void onItemClick(int position, Object item, View view);
    }

    public interface OnItemLongClickListener {
        /**
         * Return true when the long click is handled.
         */
        boolean onItemLongClick(int position, Object item, View view);
    }
}
