/*
 * Lays out one content view at the bottom of a vertical box whose height comes from
 * setContentHeight rather than from its parent. A weighted empty view sits above a FrameLayout
 * holder for the content, and takes up the leftover height so the content stays bottom-aligned.
 * setContent swaps the holder's single child, and each setter requests a new layout.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 用于存储overscroll层和content层。
 */
class OverscrollContainer extends LinearLayout {
    private FrameLayout contentView;

    private int contentHeight = 0;

    public OverscrollContainer(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        addView(new View(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        contentView = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(contentView, lp);
    }

    public void setContent(View contentView, FrameLayout.LayoutParams flp, LinearLayout.LayoutParams llp) {
        this.contentView.removeAllViews();
        this.contentView.addView(contentView, flp);
        if (llp != null)
            this.contentView.setLayoutParams(llp);
        requestLayout();
    }

    public void setContentHeight(int height) {
        contentHeight = height;
        requestLayout();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so with contentHeight at its default of 0 the box
        // measures to zero height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
    }
}
