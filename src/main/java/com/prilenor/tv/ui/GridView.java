/*
 * Wraps the platform grid so it can keep its own selection and focus listeners while still
 * forwarding events to listeners set by callers. The public setters only store the caller's
 * listener, and the internal listeners installed at construction read those fields. It remembers
 * the last selected cell, and when the grid loses focus it clears that cell's selected state and
 * reports that nothing is selected.
 */
package com.prilenor.tv.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

public class GridView extends android.widget.GridView {

    /**
     * Caller listeners, stored by the overridden setters and forwarded from the internal
     * listeners; either may be null.
     */
    OnItemSelectedListener itemSelectedListener;
    OnFocusChangeListener focusChangeListener;
    /**
     * Last non-null view passed to onItemSelected; it is never reset to null, so it can refer to
     * an earlier cell.
     */
    View selectedView;

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListeners(context, attrs);
    }

    public GridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initListeners(context, attrs);
    }

    private void initListeners(Context context, AttributeSet attrs) {
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A null view is handled the same way as no selection.
                if(view == null) {
                    onNothingSelected(parent);
                } else {
                    selectedView = view;
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(parent, view, position, id);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (itemSelectedListener != null) {
                    itemSelectedListener.onNothingSelected(parent);
                }
            }
        });
        super.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus && selectedView != null) {
                    // Posting makes the deselection run after the current focus change finishes,
                    // rather than during it.
                    selectedView.post(new Runnable() {
                        @Override
                        public void run() {
                            selectedView.setSelected(false);
                            if (itemSelectedListener != null) {
                                itemSelectedListener.onNothingSelected(GridView.this);
                            }
                        }
                    });
                }

                if(focusChangeListener != null) {
                    focusChangeListener.onFocusChange(v, hasFocus);
                }
            }
        });

    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        focusChangeListener = listener;
    }
}
