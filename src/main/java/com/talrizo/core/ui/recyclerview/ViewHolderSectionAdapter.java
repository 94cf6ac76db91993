package com.talrizo.core.ui.recyclerview;

import android.view.ViewGroup;

/**
 * Adapter whose rows fall into sections; RecyclerViewPinnerHeader pins the header of the section
 * of the first visible row.
 */
public abstract class ViewHolderSectionAdapter extends ViewHolderAdapter {

    /**
     * Index of the section that holds the row at position.
     */
    public abstract int getSectionIndex(int position);

    /**
     * Header view type of the given section, as opposed to a row position.
     */
    public abstract int getSectionViewType(int section);

    /**
     * Creates the holder for a section header of viewType.
     */
    public abstract ViewHolder createSectionViewHolder(ViewGroup parent, int viewType);

    /**
     * Binds the header of section; pinned is true for the header drawn over the list.
     */
    public abstract void bindSectionViewHolder(ViewHolder holder, int section, boolean pinned);
}
