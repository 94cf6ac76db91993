package com.talrizo.core.ui.adapter;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Frame that wraps an item row of a list; the overscroll ListView hides the row being dragged by
 * looking for these among its children.
 */
public class ItemDecorView extends FrameLayout {

    /**
     * Only the type matters; it adds no behaviour to FrameLayout.
     */
    public ItemDecorView(Context context) {
        super(context);
    }
}
