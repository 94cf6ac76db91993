/*
 * Lays out a single content view pinned to the bottom of a box whose height is forced to
 * contentHeight; once end-aligned, the content sits toward the right and the box's width is forced
 * instead. A weighted empty spacer comes first and absorbs whatever space the content frame
 * leaves. onMeasure overrides the incoming spec along that axis with exactly contentHeight pixels.
 * Changing contentHeight requests a new layout, so callers can grow or shrink the box while the
 * content stays at its edge.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

class SpacerContentLayout extends LinearLayout {

    private View spacer;
    private FrameLayout contentFrame;
    private boolean endAligned = false;
    private int contentHeight = 0;

    public SpacerContentLayout(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        this.spacer = new View(context);
        // -1, 0 and weight 1 mean match-parent width and zero base height, so the spacer's height
        // comes only from leftover space.
        this.addView(this.spacer, new LinearLayout.LayoutParams(-1, 0, 1));

        this.contentFrame = new FrameLayout(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        this.addView(this.contentFrame, lp);
    }

    public void setEndAligned(boolean endAligned) {
        this.endAligned = endAligned;
        if(endAligned) {
            this.spacer.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -1);
            lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            this.contentFrame.setLayoutParams(lp);
            this.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            this.spacer.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            this.contentFrame.setLayoutParams(lp);
            this.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    /**
     * Replaces any previous content, so the frame holds one child at a time.
     */
    public void setContent(View v, FrameLayout.LayoutParams lp) {
        this.contentFrame.removeAllViews();
        this.contentFrame.addView(v, lp);
    }

    public void setContentHeight(int contentHeight) {
        // Negative heights clamp to zero, which collapses the box instead of passing a negative
        // size to MeasureSpec.
        this.contentHeight = contentHeight<0 ? 0 : contentHeight;
        this.requestLayout();
    }

    public int getContentHeight() {
        return contentHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(this.endAligned) {
            // setEndAligned의 경우
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(this.contentHeight, MeasureSpec.EXACTLY),
                    heightMeasureSpec
            );
        } else {
            // 하단 정렬의 경우
            super.onMeasure(
                    widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(this.contentHeight, MeasureSpec.EXACTLY)
            );
        }
    }

}
