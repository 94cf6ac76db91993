/*
 * Fills a fixed, settable height with top-aligned content: a vertical layout holds a wrap-content
 * container for added views and a weighted empty view, while onMeasure forces the whole height to
 * extraHeight.
 */
package com.talrizo.core.ui.listview.overscroll;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

class PullOverscrollView extends LinearLayout {

    private LinearLayout contentContainer;
    private int extraHeight = 0;

    public PullOverscrollView(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        contentContainer = new LinearLayout(context);
        super.addView(contentContainer, new LinearLayout.LayoutParams(-1, -2));
        // Weight 1 lets this empty view absorb whatever height the content leaves over.
        super.addView(new View(context), new LinearLayout.LayoutParams(-1, 0, 1));
    }

    public void setContent(View view){
        contentContainer.removeAllViews();
        this.addContent(view);
    }

    public void addContent(View view){
        contentContainer.addView(view, new LinearLayout.LayoutParams(-1, -2));
    }

    public void setExtraHeight(int extraHeight) {
        this.extraHeight = extraHeight;
        this.requestLayout();
    }

    public int getExtraHeight() {
        return extraHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored, so an extraHeight of 0 collapses the view to
        // nothing.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(this.extraHeight, MeasureSpec.EXACTLY));
    }
}
