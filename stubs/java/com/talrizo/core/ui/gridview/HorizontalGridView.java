// Stand-in for leanback's HorizontalGridView (android.support.v17.leanback.widget, which the app
// carries in its own package; leanback-v17 is not served here): a RecyclerView laid out as a
// horizontal grid, whose focused child is the selected one.
package com.talrizo.core.ui.gridview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class HorizontalGridView extends RecyclerView {

    private OnChildSelectedListener childSelectedListener;
    private int selectedPosition = NO_POSITION;

    public HorizontalGridView(Context context) {
        this(context, null);
    }

    public HorizontalGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false));
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setNumRows(int numRows) {
        ((GridLayoutManager) getLayoutManager()).setSpanCount(numRows);
    }

    public void setOnChildSelectedListener(OnChildSelectedListener listener) {
        this.childSelectedListener = listener;
    }

    /**
     * Only focus changes the selection here. In leanback, layout and setSelectedPosition change it
     * too, and the listener hears them.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION && position != selectedPosition) {
            selectedPosition = position;
            if (childSelectedListener != null) {
                childSelectedListener.onChildSelected(this, child, position, getAdapter().getItemId(position));
            }
        }
    }

    /**
     * Focus coming into the grid goes back to the selected child while it is laid out.
     */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = selectedPosition == NO_POSITION ? null : getLayoutManager().findViewByPosition(selectedPosition);
        if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
}
