/*
 * Stacks a content container and a weighted spacer in a LinearLayout whose size along the chosen
 * axis is forced to minExtent, so content shorter than that is padded out by the spacer. Callers
 * pick the axis with setHorizontal, fill the content with setContent or addContent, and set the
 * size with setMinExtent.
 */
package com.talrizo.core.ui.recyclerview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class ContentLayout extends LinearLayout {
    /**
     * Forced size along the scroll axis. With the default 0, onMeasure gives this layout zero
     * extent on that axis until a size is set.
     */
    private int minExtent = 0;
    private boolean horizontal = false;
    private LinearLayout contentContainer;
    private View spacer;

    public ContentLayout(Context context) {
        super(context);
        this.setOrientation(VERTICAL);

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(VERTICAL);
        this.addView(contentContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        spacer = new View(context);
        // Weight 1 with a zero main-axis size lets the spacer take whatever minExtent leaves after
        // the content. For example, minExtent 600 with content 400 gives the spacer 200.
        this.addView(spacer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
        this.setOrientation(horizontal ? HORIZONTAL : VERTICAL);

        // Both children's params are swapped along with the orientation, because a weight only
        // stretches along the layout's own axis.
        if(horizontal) {
            spacer.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            contentContainer.setLayoutParams(params);
        }else {
            spacer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            contentContainer.setLayoutParams(params);
        }
    }

    public void setContent(View content) {
        contentContainer.removeAllViews();
        addContent(content);
    }

    public void addContent(View content) {
        // contentContainer stays vertical in both modes, so added views always stack top to
        // bottom.
        contentContainer.addView(content,
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }


    public void setMinExtent(int minExtent) {
        // Negative values are clamped to 0, and requestLayout makes onMeasure pick up the new
        // size.
        this.minExtent = (minExtent < 0 ? 0 : minExtent);
        this.requestLayout();
    }

    public int getMinExtent() {
        return minExtent;
    }

    // 滚动方向上的尺寸固定为 minExtent
    @Override
    protected void onMeasure(int pdf_horizontalAttached, int pdf_verticalAttached) {
        // Only the scroll axis gets an EXACTLY spec; the other axis keeps the parent's spec.
        if(horizontal) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(this.minExtent, MeasureSpec.EXACTLY), pdf_verticalAttached);
        }else {
            super.onMeasure(pdf_horizontalAttached, MeasureSpec.makeMeasureSpec(this.minExtent, MeasureSpec.EXACTLY));
        }
    }
}
