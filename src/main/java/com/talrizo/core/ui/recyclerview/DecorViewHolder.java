package com.talrizo.core.ui.recyclerview;

/**
 * Holder of a DecorView row: it keeps the holder of the wrapped view, and whether the row spans
 * the whole width of a grid.
 */
public class DecorViewHolder<T extends ViewHolder> extends ViewHolder {

    public final T innerHolder;
    public final boolean fullSpan;

    public DecorViewHolder(T innerHolder, boolean fullSpan) {
        // The inner itemView must have no parent yet, or addView in DecorView throws.
        super(new DecorView(innerHolder.itemView.getContext(), innerHolder.itemView));
        this.innerHolder = innerHolder;
        this.fullSpan = fullSpan;
    }
}
